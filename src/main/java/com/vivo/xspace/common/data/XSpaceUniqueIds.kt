/*
 * Keeps an id in the key_x_space_unique_id extra of an Intent. It reuses an id from the intent or
 * from saved state, and only generates a random UUID when neither has one. Every id it checks is
 * remembered, so later deliveries of the same intent can be spotted.
 */
package com.vivo.xspace.common.data

import android.content.Intent
import android.os.Bundle
import java.util.UUID

object XSpaceUniqueIds {
    /**
     * Entries are only added, so once an id is checked it stays marked for the life of the
     * process.
     */
    private val uniqueIds = mutableSetOf<String>()

    private fun generateUniqueId() = UUID.randomUUID().toString()

    /**
     * 判断Intent是否来自重复的服务，并进行标记
     * @param intent 要检查的Intent
     * @return 如果是重复的服务请求返回true，否则返回false
     */
    fun checkAndMarkDuplicate(intent: Intent): Boolean {
        val uniqueId = intent.getStringExtra("key_x_space_unique_id")
        return if (uniqueId != null) {
            val isDuplicated = uniqueIds.contains(uniqueId)
            if (!isDuplicated) {
                uniqueIds.add(uniqueId)
            }
            isDuplicated
        } else {
            // An intent without an id is never treated as a duplicate.
            false
        }
    }

    fun putUniqueId(uniqueId: String, savedInstanceState: Bundle) {
        savedInstanceState.putString("key_x_space_unique_id", uniqueId)
    }

    fun getOrCreateUniqueId(intent: Intent, savedInstanceState: Bundle?): String {
        val uniqueId = intent.getStringExtra("key_x_space_unique_id")
            ?: savedInstanceState?.getString("key_x_space_unique_id")
            ?: generateUniqueId()
        // Writing the id back means a later checkAndMarkDuplicate on this intent finds it, even
        // when it came from saved state or was just generated.
        intent.putExtra("key_x_space_unique_id", uniqueId)
        return uniqueId
    }
}
