/* Stand-in for libUL, the temp-file layer behind xmdf.xmdfng.util.NativeUl: plain POSIX descriptors. */
#define _GNU_SOURCE
#include <jni.h>
#include <fcntl.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

static int get_fd(JNIEnv *env, jobject fd)
{
    jclass c;
    jfieldID f;
    if (fd == NULL) {
        return -1;
    }
    c = (*env)->GetObjectClass(env, fd);
    f = (*env)->GetFieldID(env, c, "fd", "I");
    return (*env)->GetIntField(env, fd, f);
}

static void set_fd(JNIEnv *env, jobject fd, int v)
{
    jclass c = (*env)->GetObjectClass(env, fd);
    jfieldID f = (*env)->GetFieldID(env, c, "fd", "I");
    (*env)->SetIntField(env, fd, f, v);
}

/* open: creates a unique temp file from the pattern (trailing X's), unlinks it, stores the descriptor */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_xmdf_xmdfng_util_NativeUl_b(JNIEnv *env, jclass cls, jstring jpath, jobject fd)
{
    char path[PATH_MAX];
    const char *c;
    size_t len, x = 0;
    int n;
    if (jpath == NULL || fd == NULL) {
        return -1;
    }
    c = (*env)->GetStringUTFChars(env, jpath, NULL);
    snprintf(path, sizeof(path), "%s", c);
    (*env)->ReleaseStringUTFChars(env, jpath, c);
    len = strlen(path);
    while (x < len && path[len - 1 - x] == 'X') {
        x++;
    }
    if (x < 6) {
        return -1;
    }
    n = mkstemps(path, 0);
    if (n < 0) {
        return -1;
    }
    unlink(path);
    set_fd(env, fd, n);
    return 0;
}

/* close the temp file; the data goes with it since the name is already unlinked */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_xmdf_xmdfng_util_NativeUl_c(JNIEnv *env, jclass cls, jobject fd, jboolean record)
{
    int n = get_fd(env, fd);
    if (n < 0) {
        return -1;
    }
    set_fd(env, fd, -1);
    return close(n) == 0 ? 0 : -1;
}

/* a duplicate descriptor number, open until e(number, true) */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_xmdf_xmdfng_util_NativeUl_d(JNIEnv *env, jclass cls, jobject fd)
{
    int n = get_fd(env, fd);
    if (n < 0) {
        return -1;
    }
    return dup(n);
}

/* with the flag set, closes a duplicate made by d; without it, reports whether it is still open */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_xmdf_xmdfng_util_NativeUl_e(JNIEnv *env, jclass cls, jint number, jboolean close_it)
{
    if (number < 0 || fcntl(number, F_GETFD) < 0) {
        return -1;
    }
    if (close_it) {
        return close(number) == 0 ? 0 : -1;
    }
    return 0;
}

/* makes the given ParcelFileDescriptor (opened on /dev/zero) read the temp file behind number */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_xmdf_xmdfng_util_NativeUl_f(JNIEnv *env, jclass cls, jobject pfd, jint number)
{
    jclass c;
    jmethodID m;
    jobject fd;
    int target;
    if (pfd == NULL || number < 0) {
        return -1;
    }
    c = (*env)->GetObjectClass(env, pfd);
    m = (*env)->GetMethodID(env, c, "getFileDescriptor", "()Ljava/io/FileDescriptor;");
    fd = (*env)->CallObjectMethod(env, pfd, m);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    target = get_fd(env, fd);
    if (target < 0 || dup2(number, target) < 0) {
        return -1;
    }
    lseek(target, 0, SEEK_SET);
    return 0;
}

/* lseek: the new position, or -1 */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_xmdf_xmdfng_util_NativeUl_g(JNIEnv *env, jclass cls, jobject fd, jint offset, jint whence)
{
    int n = get_fd(env, fd);
    off_t r;
    if (n < 0) {
        return -1;
    }
    r = lseek(n, offset, whence);
    return r < 0 ? -1 : (jint) r;
}
