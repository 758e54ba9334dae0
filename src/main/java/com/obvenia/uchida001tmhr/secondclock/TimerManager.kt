/*
 * Keeps one process-wide Timer shared by every instance. startTimer creates it when needed and
 * schedules a task. stopTimer cancels and discards it.
 */
package com.obvenia.uchida001tmhr.secondclock

import android.content.Context
import java.util.Timer

class TimerManager(private val context: Context) {
    // 定期実行用のタイマーを保持
    companion object {
        var mTimer: Timer? = null
    }


    // タイマー開始
    fun startTimer() {
        if (mTimer == null) {
            mTimer = Timer(true)
        }
        // 200ミリ秒後にSecondTimerTaskクラスを実行。その後500ミリ秒間隔で実行。
        mTimer!!.schedule(SecondTimerTask(context), 200, 500)
    }

    fun stopTimer() {
        if (mTimer != null) {
            mTimer!!.cancel()
            mTimer!!.purge()
            // A cancelled Timer rejects new tasks, so clearing it makes the next start build a new
            // one.
            mTimer = null
        }
    }
}
