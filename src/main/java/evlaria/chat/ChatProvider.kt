/*
 * Builds a ChatStore on the disk executor from the cached logged-in user and publishes it through
 * chatLiveData. A main-thread handler loop asks the store to sync every thirty seconds while the
 * shift provider reports a shift. init replaces any earlier store, and logout stops the loop,
 * closes the store, clears the live data and deletes the database file.
 */
package evlaria.chat

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import evlaria.SDKExecutors
import evlaria.account.LoginSupervisor
import evlaria.chat.interfaces.ChatDataStore
import evlaria.chat.models.ChatUser
import evlaria.configuration.ConfigurationProvider
import evlaria.connection.http.base.BringgHttpRequestExecutor
import evlaria.connection.realtime.BringgRealTimeConnection
import evlaria.content.tasks.TaskMemoryUpdater
import evlaria.logging.BringgLog
import evlaria.providers.ShiftStateProvider
import evlaria.providers.TaskProvider
import net.sqlcipher.database.SQLiteDatabase
import java.util.concurrent.TimeUnit

/**
 * Opens the logged-in driver's chat once the tasks are loaded and hands it out as live data (null
 * while there is none). While on shift the chat is synced with the server at a fixed interval.
 */
class ChatProvider(
    private val context: Context,
    taskProvider: TaskProvider?,
    private val shiftStateProvider: ShiftStateProvider,
    taskMemoryUpdater: TaskMemoryUpdater?,
    configurationProvider: ConfigurationProvider?,
    realTimeConnection: BringgRealTimeConnection?,
    private val loginSupervisor: LoginSupervisor,
    private val httpRequestExecutor: BringgHttpRequestExecutor,
    private val sdkExecutors: SDKExecutors
) {
    private val chatData = MutableLiveData<ChatDataStore?>(null)
    /**
     * Because the handler uses the main looper, pollTick runs on the main thread; ChatStore.sync
     * itself moves its requests to the network executor.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The field is volatile because init writes it on the disk executor while pollTick reads it on
     * the main thread.
     */
    @Volatile
    private var store: ChatStore? = null

    val chatLiveData: LiveData<ChatDataStore?>
        get() = chatData

    /**
     * The tick reschedules itself even when off shift, so the loop keeps running across shift
     * changes until stopPolling; off shift it only skips the sync.
     */
    private val pollTick = object : Runnable {
        override fun run() {
            if (shiftStateProvider.isOnShift()) {
                store?.sync()
            }
            handler.postDelayed(this, POLLING_INTERVAL_MILLIS)
        }
    }

    /** Opens the chat database with the user's password, loads the chat and starts polling. */
    fun init(passwordHash: String) {
        sdkExecutors.disk().execute {
            val user = loginSupervisor.getUserFromCache()
            if (user == null) {
                BringgLog.error(TAG, "chat init without a logged in user")
                return@execute
            }
            // The password hash is the key of the SQLCipher database, which is opened or created
            // at the app's database path for DB_NAME.
            val db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DB_NAME), passwordHash, null)
            val chat = ChatStore(db, httpRequestExecutor, sdkExecutors, ChatUser(user.getId(), user.name))
            // A store left by an earlier init is closed before it is replaced.
            store?.close()
            store = chat
            chatData.postValue(chat)
            // An initial sync runs right away, while the polling loop waits a full interval before
            // its first tick.
            chat.sync()
            sdkExecutors.mainThread().execute { startPolling() }
        }
    }

    fun startPolling() {
        // Removing pending ticks first keeps a repeated call from running two loops at once.
        handler.removeCallbacks(pollTick)
        handler.postDelayed(pollTick, POLLING_INTERVAL_MILLIS)
    }

    fun stopPolling() {
        handler.removeCallbacks(pollTick)
    }

    /** Drops the chat and its database. */
    fun logout() {
        stopPolling()
        store?.close()
        store = null
        chatData.postValue(null)
        // Deleting the file means the next init starts with empty tables.
        context.deleteDatabase(DB_NAME)
    }

    companion object {
        const val TAG = "ChatProvider"
        const val DB_NAME = "bringg_chat.db"
        val POLLING_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(30)
    }
}
