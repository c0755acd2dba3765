// Stand-in for the handset's serial port, a device that is not here: the port reads the bytes that
// a run or a test writes to the device with SerialPort.write (a card is one line holding its number).
package android_serialport_api

import java.io.File
import java.io.InputStream
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Device, baud rate and flags are ignored and nothing is opened, whereas the real class opens the
 * device natively and can throw.
 */
class SerialPort(val device: File, val baudrate: Int, flags: Int) {
    @Volatile
    private var open = true

    val inputStream: InputStream = object : InputStream() {
        override fun read(): Int {
            while (open) wire.poll(50, TimeUnit.MILLISECONDS)?.let { return it.toInt() and 0xff }
            return -1
        }
    }

    fun close() {
        open = false
    }

    companion object {
        private val wire = LinkedBlockingQueue<Byte>()

        fun write(bytes: ByteArray) = bytes.forEach { wire.put(it) }
    }
}
