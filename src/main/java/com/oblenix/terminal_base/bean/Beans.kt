/*
 * LitePal tables and Gson shapes for the terminal: people and cards, swipes and their photos, and
 * the answers of the config, OSS and people requests. Classes that extend LitePalSupport are
 * stored with save() and read through LitePal queries, which name their columns as strings such as
 * "isUpload=?". The plain classes are filled by Gson by field name, so renaming a field changes
 * which JSON key it matches.
 */
package com.oblenix.terminal_base.bean

import org.litepal.crud.LitePalSupport

/** A person of the school; userType tells a teacher ([TEACHER]) from a student. */
class User : LitePalSupport() {
    var userId = ""
    var userName = ""
    var userType = 0
    var orgClassName: String? = null
    var orgClassAliase: String? = null

    companion object {
        const val TEACHER = 2
    }
}

/**
 * Links a card number (cpuNo) to a User through userId; BaseApplication keys its card map by
 * cpuNo.
 */
class CardUser : LitePalSupport() {
    var cpuNo = ""
    var userId = ""
}

/** One swipe of a known card; isUpload is 0 until ServiceTask has sent it. */
class AttendanceInfoBean : LitePalSupport() {
    var userId = ""
    var cardNo = ""
    var time = 0L
    var isUpload = 0
}

/** A photo waiting for the OSS upload: pic is "/<file name>" under DataConstants.root_Path. */
class AttendacePicBean : LitePalSupport() {
    var pic = ""
    var status = 0
    var retryCount = 0
}

class AdsBean : LitePalSupport()

/** This terminal's config from the config server; bound when isBind is 1. */
data class TerminalConfig(
    var school_id: String? = null,
    var isBind: Int = 0,
    var volume: Int = 100,
    var data_server_url: String? = null
)

data class OssBeans(
    var endpoint: String = "",
    var bucketName: String = "",
    var accessKeyId: String = "",
    var accessKeySecret: String = "",
    var securityToken: String = ""
)

class TaskBean

class UserResponse(
    var cardList: MutableList<CardUser> = mutableListOf(),
    var studentList: MutableList<User> = mutableListOf(),
    var teacherList: MutableList<User> = mutableListOf()
)
