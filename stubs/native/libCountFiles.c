/* Stand-in for libCountFiles (bsfw.serversync.SCCountFiles.countFilesJNI): counts the entries of a directory, -1 if the path is not one. */
#include <jni.h>
#include <dirent.h>
#include <string.h>

JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_serversync_SCCountFiles_countFilesJNI(JNIEnv *env, jclass c, jstring jdir) {
    if (!jdir) return -1;
    const char *path = (*env)->GetStringUTFChars(env, jdir, NULL);
    DIR *dir = opendir(path);
    (*env)->ReleaseStringUTFChars(env, jdir, path);
    if (!dir) return -1;
    jint count = 0;
    struct dirent *e;
    while ((e = readdir(dir)) != NULL) {
        if (strcmp(e->d_name, ".") != 0 && strcmp(e->d_name, "..") != 0) count++;
    }
    closedir(dir);
    return count;
}
