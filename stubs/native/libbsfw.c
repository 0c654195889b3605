/* Stand-in for libbsfw (bsfw.jni.NativeLib, bsfw.jni.C): a plain per-device store under the files dir; it holds no device key, so every key-bound call refuses. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <unistd.h>
#include <dirent.h>

#define RC_OK 0
#define RC_NOT_FOUND 8      /* %100 == 8: nothing stored ("not activated") */
#define RC_BAD_ARGS 2
#define RC_IO 4
#define RC_NO_KEY 301       /* key-bound call: this stand-in holds no device key */
#define MAX_VALUE 127

/* slot names of the store */
static const char *SLOT_USER = "uid";
static const char *SLOT_PASSWORD = "pwd";
static const char *SLOT_TID = "tid";
static const char *SLOT_TIME = "vtime";

static uint32_t fnv1a(const char *s) {
    uint32_t h = 2166136261u;
    for (; *s; s++) {
        h ^= (unsigned char) *s;
        h *= 16777619u;
    }
    return h;
}

/* <path>/.bsfw_<slot>_<hash of devId> */
static int slot_file(char *out, size_t len, const char *path, const char *devId, const char *slot) {
    int n = snprintf(out, len, "%s/.bsfw_%s_%08x", path, slot, devId ? fnv1a(devId) : 0u);
    return n > 0 && (size_t) n < len;
}

static int write_slot(const char *path, const char *devId, const char *slot, const char *value, size_t n) {
    char file[4096];
    if (!slot_file(file, sizeof file, path, devId, slot)) return RC_BAD_ARGS;
    if (n == 0) {
        unlink(file);
        return RC_OK;
    }
    FILE *f = fopen(file, "wb");
    if (!f) return RC_IO;
    size_t w = fwrite(value, 1, n, f);
    fclose(f);
    return w == n ? RC_OK : RC_IO;
}

static int read_slot(const char *path, const char *devId, const char *slot, char *out, size_t cap, size_t *n) {
    char file[4096];
    if (!slot_file(file, sizeof file, path, devId, slot)) return RC_BAD_ARGS;
    FILE *f = fopen(file, "rb");
    if (!f) return RC_NOT_FOUND;
    *n = fread(out, 1, cap, f);
    fclose(f);
    return *n > 0 ? RC_OK : RC_NOT_FOUND;
}

static int remove_slot(const char *path, const char *devId, const char *slot) {
    char file[4096];
    if (!slot_file(file, sizeof file, path, devId, slot)) return RC_BAD_ARGS;
    unlink(file);
    return RC_OK;
}

/* copies a stored value, NUL-terminated, into the caller's buffer */
static jint load(JNIEnv *env, jstring jpath, jstring jdev, jbyteArray jout, const char *slot) {
    if (!jpath || !jdev || !jout) return RC_BAD_ARGS;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    const char *dev = (*env)->GetStringUTFChars(env, jdev, NULL);
    char value[MAX_VALUE + 1];
    size_t n = 0;
    int rc = read_slot(path, dev, slot, value, MAX_VALUE, &n);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    (*env)->ReleaseStringUTFChars(env, jdev, dev);
    if (rc != RC_OK) return rc;
    jsize cap = (*env)->GetArrayLength(env, jout);
    if (cap < 1) return RC_BAD_ARGS;
    if ((jsize) n > cap - 1) n = (size_t) (cap - 1);
    value[n] = '\0';
    (*env)->SetByteArrayRegion(env, jout, 0, (jsize) n + 1, (const jbyte *) value);
    return RC_OK;
}

static jint save(JNIEnv *env, jstring jpath, jstring jdev, jstring jvalue, const char *slot) {
    if (!jpath || !jdev || !jvalue) return RC_BAD_ARGS;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    const char *dev = (*env)->GetStringUTFChars(env, jdev, NULL);
    const char *value = (*env)->GetStringUTFChars(env, jvalue, NULL);
    size_t n = strlen(value);
    int rc = n > MAX_VALUE ? RC_BAD_ARGS : write_slot(path, dev, slot, value, n);
    (*env)->ReleaseStringUTFChars(env, jvalue, value);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    (*env)->ReleaseStringUTFChars(env, jdev, dev);
    return rc;
}

static jint drop(JNIEnv *env, jstring jpath, jstring jdev, const char *slot) {
    if (!jpath || !jdev) return RC_BAD_ARGS;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    const char *dev = (*env)->GetStringUTFChars(env, jdev, NULL);
    int rc = remove_slot(path, dev, slot);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    (*env)->ReleaseStringUTFChars(env, jdev, dev);
    return rc;
}

/* a0: user ID, a1: password, a2: TID */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_jni_NativeLib_a0(JNIEnv *env, jclass c, jstring p, jstring d, jbyteArray o) {
    return load(env, p, d, o, SLOT_USER);
}
JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_jni_NativeLib_a1(JNIEnv *env, jclass c, jstring p, jstring d, jbyteArray o) {
    return load(env, p, d, o, SLOT_PASSWORD);
}
JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_jni_NativeLib_a2(JNIEnv *env, jclass c, jstring p, jstring d, jbyteArray o) {
    return load(env, p, d, o, SLOT_TID);
}

/* a3, a4: remove the user ID and the password; a5: remove the TID */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_jni_NativeLib_a3(JNIEnv *env, jclass c, jstring p, jstring d) {
    return drop(env, p, d, SLOT_USER);
}
JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_jni_NativeLib_a4(JNIEnv *env, jclass c, jstring p, jstring d) {
    return drop(env, p, d, SLOT_PASSWORD);
}
JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_jni_NativeLib_a5(JNIEnv *env, jclass c, jstring p, jstring d) {
    return drop(env, p, d, SLOT_TID);
}

/* a6: store the user ID; a7: store the password ("" clears it) */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_jni_NativeLib_a6(JNIEnv *env, jclass c, jstring p, jstring d, jstring v) {
    return save(env, p, d, v, SLOT_USER);
}
JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_jni_NativeLib_a7(JNIEnv *env, jclass c, jstring p, jstring d, jstring v) {
    return save(env, p, d, v, SLOT_PASSWORD);
}

/* a9: the activation record; only the 16-character TID is kept */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_jni_NativeLib_a9(JNIEnv *env, jobject self, jstring jpath, jstring jdev,
        jbyteArray resp, jbyteArray vid, jbyteArray tid) {
    if (!jpath || !jdev || !resp || !vid || !tid) return RC_BAD_ARGS;
    jsize n = (*env)->GetArrayLength(env, tid);
    if (n < 16) return RC_BAD_ARGS;
    char value[17];
    (*env)->GetByteArrayRegion(env, tid, 0, 16, (jbyte *) value);
    value[16] = '\0';
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    const char *dev = (*env)->GetStringUTFChars(env, jdev, NULL);
    int rc = write_slot(path, dev, SLOT_TID, value, strlen(value));
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    (*env)->ReleaseStringUTFChars(env, jdev, dev);
    return rc;
}

/* a10: answer a server challenge with the device key; b3: encrypt the uptime with a session key;
 * b2: verify and store the server's signed time. All need the key this stand-in does not hold. */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_jni_NativeLib_a10(JNIEnv *env, jobject self, jbyteArray in, jbyteArray out) {
    return RC_NO_KEY;
}
JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_jni_NativeLib_b3(JNIEnv *env, jobject self, jbyteArray key, jlong uptime, jbyteArray out) {
    return RC_NO_KEY;
}
JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_jni_NativeLib_b2(JNIEnv *env, jobject self, jstring p, jstring d, jbyteArray data,
        jlong now, jlong uptime) {
    return RC_NO_KEY;
}

/* b0: 0 only when a verified time (now, uptime) is stored and the clock has run with the uptime since then */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_jni_NativeLib_b0(JNIEnv *env, jclass c, jstring jpath, jstring jdev, jlong now, jlong uptime) {
    if (!jpath || !jdev) return RC_BAD_ARGS;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    const char *dev = (*env)->GetStringUTFChars(env, jdev, NULL);
    char value[MAX_VALUE + 1];
    size_t n = 0;
    int rc = read_slot(path, dev, SLOT_TIME, value, MAX_VALUE, &n);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    (*env)->ReleaseStringUTFChars(env, jdev, dev);
    if (rc != RC_OK) return rc;
    value[n] = '\0';
    long long storedNow = 0, storedUp = 0;
    if (sscanf(value, "%lld %lld", &storedNow, &storedUp) != 2) return RC_IO;
    long long drift = (now - storedNow) - (uptime - storedUp);
    if (uptime < storedUp || drift > 60 || drift < -60) return RC_NOT_FOUND;
    return RC_OK;
}

/* b1: forget the verified time (the record of every device under this path) */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_jni_NativeLib_b1(JNIEnv *env, jclass c, jstring jpath) {
    if (!jpath) return RC_BAD_ARGS;
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    char prefix[64];
    snprintf(prefix, sizeof prefix, ".bsfw_%s_", SLOT_TIME);
    int rc = RC_OK;
    DIR *dir = opendir(path);
    if (dir) {
        struct dirent *e;
        while ((e = readdir(dir)) != NULL) {
            if (strncmp(e->d_name, prefix, strlen(prefix)) == 0) {
                char file[4096];
                snprintf(file, sizeof file, "%s/%s", path, e->d_name);
                if (unlink(file) != 0) rc = RC_IO;
            }
        }
        closedir(dir);
    }
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return rc;
}

/* d0: move IDs of an old store; this stand-in has none */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_jni_NativeLib_d0(JNIEnv *env, jclass c, jstring dev) {
    return RC_NOT_FOUND;
}

/* C.c0: MAC address of the device; this stand-in has none */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_jni_C_c0(JNIEnv *env, jclass c, jbyteArray out) {
    return RC_NOT_FOUND;
}
