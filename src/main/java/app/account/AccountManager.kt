/*
 * Resolves the signed-in account from the Room user table. currentUser reads every stored user on
 * each access and takes the first, and uid, accessToken and coverPath all derive from it, so each
 * property read queries the database again. When data is missing, callers get an empty UserEntity
 * or an empty string, not null.
 */
package app.account

import android.text.TextUtils
import com.zendeza.zytnote.MyApplication
import com.zendeza.zytnote.room.RoomAiWriterDatabase
import com.zendeza.zytnote.room.bean.PenAttributeEntity
import com.zendeza.zytnote.room.bean.UserEntity

/**
 *  desc : 用户账户管理
 */
object AccountManager {
    fun hasUid(): Boolean {
        return uid.isNotEmpty()
    }

    // The call forms that Kotlin callers use for uid and accessToken.
    @JvmName("uidNow")
    fun getUid() = uid
    @JvmName("accessTokenNow")
    fun getAccessToken() = accessToken

    private fun reportMissingUser() {
    }

    val accessToken: String
        get() {
            val userEntity = currentUser
            if (userEntity.accessToken == null || userEntity.accessToken.isEmpty()) {
                reportMissingUser()
                return ""
            }
            return userEntity.accessToken
        }

    val coverPath: String
        get() = "yibiji/app/" + uid + "/cover"

    val currentUser: UserEntity
        get() {
            // Runs a full table query on every read. When several users are stored, only the one
            // at index 0 is used.
            val users = RoomAiWriterDatabase.getInstance(MyApplication.getInstance()).userDao().all
            if (users != null && !users.isEmpty()) {
                return users[0]
            }
            reportMissingUser()
            // Returns a new blank entity instead of null, so callers can always dereference
            // currentUser.
            return UserEntity()
        }

  val uid: String
      get() {
          val userEntity = currentUser
          // A null uid and an empty uid both give "". coverPath then becomes "yibiji/app//cover".
          if (userEntity.uid == null || userEntity.uid.isEmpty()) {
              reportMissingUser()
              return ""
          }
          return userEntity.uid
      }

    fun ensurePenAttribute(db: RoomAiWriterDatabase, userId: String) {
        val attributeEntity = PenAttributeEntity()
        attributeEntity.userId=  userId
        val existing = db.penAttributeDao().getPenAttributeByUserId(userId)
        // Inserts a row that has only userId set. This happens only when no row exists for the
        // user or the stored row's userId is empty, so a user who already has a filled row is left
        // untouched.
        if (existing == null || TextUtils.isEmpty(existing.userId)) {
            db.penAttributeDao().insert(attributeEntity)
        }
    }
}
