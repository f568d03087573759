package com.example.autohelper

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/**
 * 逐个弹出公告，队列用完后停止
 */
fun AppCompatActivity.showNoticesInOrder(pending: MutableList<ApiClient.Notice>) {
    // Once the activity is finishing, no further dialog opens, and any remaining notices are
    // dropped.
    if (isFinishing || isDestroyed || pending.isEmpty()) return

    // Notices are shown in list order. Each dialog cannot be cancelled, and the next one opens
    // only from the positive button.
    val notice = pending.removeAt(0)
    val title = if (notice.title.isNotEmpty()) notice.title else "公告"

    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(notice.content)
        .setPositiveButton("我知道了") { _, _ ->
            // 继续弹下一个公告
            showNoticesInOrder(pending)
        }
        .setCancelable(false)
        .show()
}
