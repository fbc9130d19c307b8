/*
 * Stand-in for the native sync client liblanravo_yojimbo_jni (the Yojimbo game-server client, not
 * rebuilt here): a loopback of the game server for com.lanravo.sync.YojimboSyncBridge.
 *
 * connect_client connects at once, without a network: the current player and a loopback opponent
 * make two connected players, and once the match's player count is reached the bridge's startMatch()
 * is called on the calling thread. Game data sent with send_game_data is sent straight back as the
 * opponent's, through the bridge's onDidReceiveData(byte[]) on the calling thread. After
 * send_match_completed the loopback opponent completes too: is_match_completed turns true, and the
 * server's confirmation, onMatchCompleted(true), arrives on the server's own thread once the bridge
 * has finished its completion call (the following stop_analytics) and one exchange interval has passed.
 * With internal analytics started, each send reports the tick rate (time since the previous send)
 * and the loopback's round trip through setTickRateMillis and setMessageRoundTripLatencyMillis.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <errno.h>

#define LOOPBACK_PLAYERS 2
#define EXCHANGE_INTERVAL_MS 10
#define COMPLETION_WAIT_MS 1000
#define ADDRESS_IPV4 1
#define ADDRESS_IPV6 2

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_completion_cond = PTHREAD_COND_INITIALIZER;

static JavaVM *g_vm;
static jclass g_bridge_class;
static jobject g_bridge;

static int g_logging;
static int g_connected;
static int g_player_count;
static long long g_player_id = -1;
static int g_max_players;
static int g_postgame_timeout_ms;
static int g_address_type;
static int g_match_completed;
static int g_completion_released;
static int g_activity_paused;
static struct timespec g_connect_time;
static int g_analytics_running;
static int g_analytics_internal;
static struct timespec g_last_send_time;
static int g_has_last_send;

static void log_message(const char *format, ...) {
    if (!g_logging) {
        return;
    }
    va_list args;
    va_start(args, format);
    fprintf(stderr, "[yojimbo-loopback] ");
    vfprintf(stderr, format, args);
    fprintf(stderr, "\n");
    va_end(args);
}

static struct timespec now(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts;
}

static long long millis_between(struct timespec from, struct timespec to) {
    return (long long) (to.tv_sec - from.tv_sec) * 1000LL + (to.tv_nsec - from.tv_nsec) / 1000000LL;
}

/* Keeps the bridge class, as loaded by the caller's class loader, and one bridge instance that
 * receives the SyncDelegate callbacks. */
static int remember_bridge(JNIEnv *env, jclass cls) {
    if (g_vm == NULL) {
        (*env)->GetJavaVM(env, &g_vm);
    }
    if (g_bridge_class == NULL) {
        g_bridge_class = (jclass) (*env)->NewGlobalRef(env, cls);
    }
    if (g_bridge == NULL) {
        jmethodID init = (*env)->GetMethodID(env, g_bridge_class, "<init>", "()V");
        if (init == NULL) {
            return 0;
        }
        jobject bridge = (*env)->NewObject(env, g_bridge_class, init);
        if (bridge == NULL) {
            return 0;
        }
        g_bridge = (*env)->NewGlobalRef(env, bridge);
        (*env)->DeleteLocalRef(env, bridge);
    }
    return 1;
}

static void call_static_void(JNIEnv *env, const char *name, const char *signature, jvalue *args) {
    jmethodID method = (*env)->GetStaticMethodID(env, g_bridge_class, name, signature);
    if (method != NULL) {
        (*env)->CallStaticVoidMethodA(env, g_bridge_class, method, args);
    }
}

JNIEXPORT void JNICALL Java_com_lanravo_sync_YojimboSyncBridge_set_1yojimbo_1logging_1enabled(
        JNIEnv *env, jclass cls, jboolean enabled) {
    g_logging = enabled ? 1 : 0;
}

JNIEXPORT jboolean JNICALL Java_com_lanravo_sync_YojimboSyncBridge_connect_1client(
        JNIEnv *env, jclass cls, jstring connectToken, jstring matchId, jstring playerId,
        jint maxPlayers, jint pregameTimeout, jint postgameTimeout, jstring serverIp) {
    if (!remember_bridge(env, cls)) {
        return JNI_FALSE;
    }
    long long player_id = -1;
    if (playerId != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, playerId, NULL);
        player_id = strtoll(chars, NULL, 10);
        (*env)->ReleaseStringUTFChars(env, playerId, chars);
    }
    int address_type = ADDRESS_IPV4;
    if (serverIp != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, serverIp, NULL);
        address_type = strchr(chars, ':') != NULL ? ADDRESS_IPV6 : ADDRESS_IPV4;
        (*env)->ReleaseStringUTFChars(env, serverIp, chars);
    }

    pthread_mutex_lock(&g_lock);
    g_connected = 1;
    g_player_id = player_id;
    g_max_players = maxPlayers;
    g_postgame_timeout_ms = postgameTimeout;
    g_address_type = address_type;
    g_match_completed = 0;
    g_completion_released = 0;
    g_activity_paused = 0;
    g_connect_time = now();
    g_has_last_send = 0;
    /* The current player, then the loopback opponent. */
    g_player_count = LOOPBACK_PLAYERS;
    int start = g_player_count >= g_max_players;
    pthread_mutex_unlock(&g_lock);

    log_message("player %lld connected; %d of %d players", player_id, LOOPBACK_PLAYERS, maxPlayers);
    if (start) {
        call_static_void(env, "startMatch", "()V", NULL);
    }
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_lanravo_sync_YojimboSyncBridge_disconnect_1client(
        JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&g_lock);
    g_connected = 0;
    g_player_count = 0;
    g_analytics_running = 0;
    pthread_mutex_unlock(&g_lock);
    log_message("disconnected");
}

JNIEXPORT jint JNICALL Java_com_lanravo_sync_YojimboSyncBridge_get_1connected_1player_1count(
        JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&g_lock);
    int count = g_connected ? g_player_count : 0;
    pthread_mutex_unlock(&g_lock);
    return count;
}

JNIEXPORT void JNICALL Java_com_lanravo_sync_YojimboSyncBridge_send_1game_1data(
        JNIEnv *env, jclass cls, jbyteArray data, jint numBytes) {
    if (data == NULL || !remember_bridge(env, cls)) {
        return;
    }
    jsize length = (*env)->GetArrayLength(env, data);
    if (numBytes < 0 || numBytes > length) {
        numBytes = length;
    }

    pthread_mutex_lock(&g_lock);
    int connected = g_connected;
    int internal_analytics = g_analytics_running && g_analytics_internal;
    struct timespec sent = now();
    long long tick_millis = g_has_last_send ? millis_between(g_last_send_time, sent) : -1;
    g_last_send_time = sent;
    g_has_last_send = 1;
    pthread_mutex_unlock(&g_lock);

    if (!connected) {
        log_message("send_game_data dropped: not connected");
        return;
    }
    if (internal_analytics && tick_millis >= 0) {
        jvalue args[1];
        args[0].i = (jint) tick_millis;
        call_static_void(env, "setTickRateMillis", "(I)V", args);
        if ((*env)->ExceptionCheck(env)) {
            return;
        }
    }

    /* The loopback server relays the data to the opponent, who sends it straight back. */
    jbyteArray echo = (*env)->NewByteArray(env, numBytes);
    if (echo == NULL) {
        return;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    (*env)->SetByteArrayRegion(env, echo, 0, numBytes, bytes);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    log_message("relaying %d bytes back as the opponent's", (int) numBytes);

    jmethodID onDidReceiveData = (*env)->GetMethodID(env, g_bridge_class, "onDidReceiveData", "([B)V");
    if (onDidReceiveData == NULL) {
        return;
    }
    (*env)->CallVoidMethod(env, g_bridge, onDidReceiveData, echo);
    (*env)->DeleteLocalRef(env, echo);
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    if (internal_analytics) {
        jvalue args[1];
        args[0].j = (jlong) millis_between(sent, now());
        call_static_void(env, "setMessageRoundTripLatencyMillis", "(J)V", args);
    }
}

JNIEXPORT jboolean JNICALL Java_com_lanravo_sync_YojimboSyncBridge_is_1match_1completed(
        JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&g_lock);
    int completed = g_match_completed;
    pthread_mutex_unlock(&g_lock);
    return completed ? JNI_TRUE : JNI_FALSE;
}

/* The server's confirmation of the match completion, sent on the server's own thread. */
static void *deliver_match_completed(void *unused) {
    struct timespec deadline;
    clock_gettime(CLOCK_REALTIME, &deadline);
    deadline.tv_sec += COMPLETION_WAIT_MS / 1000;

    pthread_mutex_lock(&g_lock);
    while (!g_completion_released) {
        if (pthread_cond_timedwait(&g_completion_cond, &g_lock, &deadline) == ETIMEDOUT) {
            break;
        }
    }
    pthread_mutex_unlock(&g_lock);

    struct timespec interval = {0, EXCHANGE_INTERVAL_MS * 1000000L};
    nanosleep(&interval, NULL);

    JNIEnv *env;
    if ((*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL) != JNI_OK) {
        return NULL;
    }
    jmethodID onMatchCompleted = (*env)->GetMethodID(env, g_bridge_class, "onMatchCompleted", "(Z)V");
    if (onMatchCompleted != NULL) {
        log_message("match completed");
        (*env)->CallVoidMethod(env, g_bridge, onMatchCompleted, JNI_TRUE);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_lanravo_sync_YojimboSyncBridge_send_1match_1completed(
        JNIEnv *env, jclass cls) {
    if (!remember_bridge(env, cls)) {
        return;
    }
    pthread_mutex_lock(&g_lock);
    int connected = g_connected;
    if (connected) {
        /* The loopback opponent completes the match as well. */
        g_match_completed = 1;
        g_completion_released = 0;
    }
    pthread_mutex_unlock(&g_lock);
    if (!connected) {
        log_message("send_match_completed dropped: not connected");
        return;
    }
    pthread_t thread;
    if (pthread_create(&thread, NULL, deliver_match_completed, NULL) == 0) {
        pthread_detach(thread);
    }
}

JNIEXPORT void JNICALL Java_com_lanravo_sync_YojimboSyncBridge_start_1internal_1thread_1analytics(
        JNIEnv *env, jclass cls, jboolean isInternalEnabled, jint delayMillis) {
    pthread_mutex_lock(&g_lock);
    g_analytics_running = 1;
    g_analytics_internal = isInternalEnabled ? 1 : 0;
    pthread_mutex_unlock(&g_lock);
    log_message("analytics started (internal %d, every %d ms)", (int) isInternalEnabled, (int) delayMillis);
}

JNIEXPORT void JNICALL Java_com_lanravo_sync_YojimboSyncBridge_stop_1analytics(
        JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&g_lock);
    g_analytics_running = 0;
    /* The bridge's match-completion call ends here, so the confirmation may now be sent. */
    g_completion_released = 1;
    pthread_cond_broadcast(&g_completion_cond);
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jint JNICALL Java_com_lanravo_sync_YojimboSyncBridge_get_1client_1address_1type(
        JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&g_lock);
    int type = g_connected ? g_address_type : 0;
    pthread_mutex_unlock(&g_lock);
    return type;
}

JNIEXPORT jint JNICALL Java_com_lanravo_sync_YojimboSyncBridge_get_1exchange_1interval(
        JNIEnv *env, jclass cls) {
    return EXCHANGE_INTERVAL_MS;
}

/* Nobody ever loses the loopback connection, so a connected player keeps the whole budget. */
JNIEXPORT jlong JNICALL Java_com_lanravo_sync_YojimboSyncBridge_get_1remaining_1reconnect_1time(
        JNIEnv *env, jclass cls, jlong playerId) {
    pthread_mutex_lock(&g_lock);
    jlong remaining = g_connected ? g_postgame_timeout_ms : 0;
    pthread_mutex_unlock(&g_lock);
    return remaining;
}

/* Seconds since the connection was made. */
JNIEXPORT jdouble JNICALL Java_com_lanravo_sync_YojimboSyncBridge_get_1server_1time(
        JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&g_lock);
    int connected = g_connected;
    struct timespec since = g_connect_time;
    pthread_mutex_unlock(&g_lock);
    if (!connected) {
        return 0.0;
    }
    struct timespec t = now();
    return (double) (t.tv_sec - since.tv_sec) + (double) (t.tv_nsec - since.tv_nsec) / 1e9;
}

JNIEXPORT void JNICALL Java_com_lanravo_sync_YojimboSyncBridge_set_1game_1activity_1paused(
        JNIEnv *env, jclass cls, jboolean isActivityPaused) {
    pthread_mutex_lock(&g_lock);
    g_activity_paused = isActivityPaused ? 1 : 0;
    pthread_mutex_unlock(&g_lock);
    log_message("game activity %s", isActivityPaused ? "paused" : "resumed");
}
