/* Stand-in for libBVA, the package reader behind bsfw.cmc.manager.NativeBridge: opens plain zip or folder packages only. */
#include <jni.h>
#include <dirent.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

/*
 * Packages: an unprotected zip file (read through java.util.zip.ZipFile, which refuses encrypted
 * entries) or a folder. An open package lives in a slot; NativeBridge.mHeap holds slot + 1. A bridge
 * that opens again keeps its slot, and the slot of a collected bridge is taken again.
 * Package header (j): the text entry "header.txt" of the package, one field a line; it needs at
 * least 10 lines ([6] flags, [7] kvf:<version>, [9] charsets), else there is no header (null).
 * readFile/writeFile (q/p) keep one file, .bvadata, in the folder they are given.
 * Licence data, session keys and the restriction check are not available here, so m refuses
 * with -1 and o returns null.
 */

#define MAX_SLOTS 256
#define ERR_NOT_OPEN -1
#define ERR_NO_ENTRY -1
#define HEADER_ENTRY "header.txt"
#define HEADER_FIELDS 10
#define STORE_FILE ".bvadata"

struct pkg {
    int used;
    jweak owner;
    int is_zip;
    char path[PATH_MAX];
};

static struct pkg slots[MAX_SLOTS];

/* what l() recorded */
static jobject g_context = NULL;
static jobject g_resolver = NULL;
static jobject g_appinfo = NULL;

static int get_int_field(JNIEnv *env, jobject obj, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    jfieldID f = (*env)->GetFieldID(env, c, name, "I");
    return (*env)->GetIntField(env, obj, f);
}

static void set_int_field(JNIEnv *env, jobject obj, const char *name, int v)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    jfieldID f = (*env)->GetFieldID(env, c, name, "I");
    (*env)->SetIntField(env, obj, f, v);
}

static int clear_exc(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return 1;
    }
    return 0;
}

/* copies a Java string into buf; 0 on success */
static int jstr(JNIEnv *env, jstring s, char *buf, size_t len)
{
    const char *c;
    if (s == NULL) {
        return -1;
    }
    c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL) {
        return -1;
    }
    snprintf(buf, len, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return 0;
}

static struct pkg *slot_of(JNIEnv *env, jobject self)
{
    int heap = get_int_field(env, self, "mHeap");
    if (heap <= 0 || heap > MAX_SLOTS || !slots[heap - 1].used
            || !(*env)->IsSameObject(env, slots[heap - 1].owner, self)) {
        return NULL;
    }
    return &slots[heap - 1];
}

/* entry name without leading slashes; NULL when it leaves the package */
static const char *entry_name(const char *name)
{
    while (*name == '/') {
        name++;
    }
    if (strcmp(name, "..") == 0 || strncmp(name, "../", 3) == 0 || strstr(name, "/../") != NULL) {
        return NULL;
    }
    return name;
}

/* ---- zip through java.util.zip.ZipFile ---- */

static jobject zip_open(JNIEnv *env, const char *path)
{
    jclass c = (*env)->FindClass(env, "java/util/zip/ZipFile");
    jmethodID ctor = (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/String;)V");
    jstring p = (*env)->NewStringUTF(env, path);
    jobject zf = (*env)->NewObject(env, c, ctor, p);
    if (clear_exc(env)) {
        return NULL;
    }
    return zf;
}

static void zip_close(JNIEnv *env, jobject zf)
{
    jclass c;
    if (zf == NULL) {
        return;
    }
    c = (*env)->GetObjectClass(env, zf);
    (*env)->CallVoidMethod(env, zf, (*env)->GetMethodID(env, c, "close", "()V"));
    clear_exc(env);
}

static jobject zip_entry(JNIEnv *env, jobject zf, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, zf);
    jmethodID m = (*env)->GetMethodID(env, c, "getEntry", "(Ljava/lang/String;)Ljava/util/zip/ZipEntry;");
    jobject e = (*env)->CallObjectMethod(env, zf, m, (*env)->NewStringUTF(env, name));
    if (clear_exc(env)) {
        return NULL;
    }
    return e;
}

/* whole entry as a Java byte[]; NULL when missing */
static jbyteArray zip_bytes(JNIEnv *env, const char *path, const char *name)
{
    jobject zf = zip_open(env, path);
    jobject e;
    jbyteArray out = NULL;
    if (zf == NULL) {
        return NULL;
    }
    e = zip_entry(env, zf, name);
    if (e != NULL) {
        jclass c = (*env)->GetObjectClass(env, zf);
        jmethodID gis = (*env)->GetMethodID(env, c, "getInputStream", "(Ljava/util/zip/ZipEntry;)Ljava/io/InputStream;");
        jobject in = (*env)->CallObjectMethod(env, zf, gis, e);
        if (!clear_exc(env) && in != NULL) {
            jclass ic = (*env)->GetObjectClass(env, in);
            out = (jbyteArray) (*env)->CallObjectMethod(env, in, (*env)->GetMethodID(env, ic, "readAllBytes", "()[B"));
            if (clear_exc(env)) {
                out = NULL;
            }
        }
    }
    zip_close(env, zf);
    return out;
}

/* ---- folder ---- */

static unsigned char *file_bytes(const char *path, long *size)
{
    FILE *fp;
    struct stat st;
    unsigned char *buf;
    if (stat(path, &st) != 0 || !S_ISREG(st.st_mode)) {
        return NULL;
    }
    fp = fopen(path, "rb");
    if (fp == NULL) {
        return NULL;
    }
    buf = malloc(st.st_size > 0 ? st.st_size : 1);
    *size = (long) fread(buf, 1, st.st_size, fp);
    fclose(fp);
    return buf;
}

/* bytes of an entry of an open package into a malloc'd buffer; NULL when missing */
static unsigned char *pkg_bytes(JNIEnv *env, struct pkg *p, const char *name, long *size)
{
    char full[PATH_MAX];
    name = entry_name(name);
    if (name == NULL) {
        return NULL;
    }
    if (p->is_zip) {
        jbyteArray a = zip_bytes(env, p->path, name);
        unsigned char *buf;
        if (a == NULL) {
            return NULL;
        }
        *size = (*env)->GetArrayLength(env, a);
        buf = malloc(*size > 0 ? *size : 1);
        (*env)->GetByteArrayRegion(env, a, 0, (jsize) *size, (jbyte *) buf);
        return buf;
    }
    snprintf(full, sizeof(full), "%s/%s", p->path, name);
    return file_bytes(full, size);
}

static jobjectArray string_array(JNIEnv *env, char **items, int n)
{
    jclass sc = (*env)->FindClass(env, "java/lang/String");
    jobjectArray a = (*env)->NewObjectArray(env, n, sc, NULL);
    int i;
    for (i = 0; i < n; i++) {
        (*env)->SetObjectArrayElement(env, a, i, (*env)->NewStringUTF(env, items[i]));
    }
    return a;
}

static int free_slot(JNIEnv *env)
{
    int i;
    for (i = 0; i < MAX_SLOTS; i++) {
        if (slots[i].used && (*env)->IsSameObject(env, slots[i].owner, NULL)) {
            (*env)->DeleteWeakGlobalRef(env, slots[i].owner);
            slots[i].used = 0;
        }
    }
    for (i = 0; i < MAX_SLOTS; i++) {
        if (!slots[i].used) {
            return i;
        }
    }
    return -1;
}

static int open_package(JNIEnv *env, jobject self, jstring jpath)
{
    char path[PATH_MAX];
    struct stat st;
    int is_zip = 0;
    int i;
    if (jstr(env, jpath, path, sizeof(path)) != 0 || stat(path, &st) != 0) {
        set_int_field(env, self, "mError", ERR_NOT_OPEN);
        return ERR_NOT_OPEN;
    }
    if (S_ISREG(st.st_mode)) {
        jobject zf = zip_open(env, path);
        if (zf == NULL) {
            set_int_field(env, self, "mError", ERR_NOT_OPEN);
            return ERR_NOT_OPEN;
        }
        zip_close(env, zf);
        is_zip = 1;
    } else if (!S_ISDIR(st.st_mode)) {
        set_int_field(env, self, "mError", ERR_NOT_OPEN);
        return ERR_NOT_OPEN;
    }
    /* a bridge that opens again keeps its slot; slots of collected bridges are free again */
    i = get_int_field(env, self, "mHeap") - 1;
    if (i < 0 || i >= MAX_SLOTS || !slots[i].used || !(*env)->IsSameObject(env, slots[i].owner, self)) {
        i = free_slot(env);
    }
    if (i >= 0) {
        if (!slots[i].used) {
            slots[i].owner = (*env)->NewWeakGlobalRef(env, self);
            slots[i].used = 1;
        }
        slots[i].is_zip = is_zip;
        snprintf(slots[i].path, sizeof(slots[i].path), "%s", path);
        set_int_field(env, self, "mHeap", i + 1);
        set_int_field(env, self, "mError", 0);
        return 0;
    }
    set_int_field(env, self, "mError", ERR_NOT_OPEN);
    return ERR_NOT_OPEN;
}

/* USB-debugging check: Settings.Global adb_enabled; 0 off, -1 on, -99 unreadable */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_cmc_manager_NativeBridge_k(JNIEnv *env, jclass cls, jobject resolver, jobject info)
{
    jclass g;
    jmethodID m;
    jint v;
    if (resolver == NULL) {
        return -99;
    }
    g = (*env)->FindClass(env, "android/provider/Settings$Global");
    if (clear_exc(env) || g == NULL) {
        return -99;
    }
    m = (*env)->GetStaticMethodID(env, g, "getInt", "(Landroid/content/ContentResolver;Ljava/lang/String;)I");
    v = (*env)->CallStaticIntMethod(env, g, m, resolver, (*env)->NewStringUTF(env, "adb_enabled"));
    if (clear_exc(env)) {
        return -99;
    }
    return v == 0 ? 0 : -1;
}

/* library init: records the Context, resolver and ApplicationInfo; non-zero when it cannot */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_cmc_manager_NativeBridge_l(JNIEnv *env, jclass cls, jobject ctxt, jobject resolver, jobject info)
{
    if (ctxt == NULL || resolver == NULL || info == NULL) {
        return -1;
    }
    if (g_context != NULL) {
        (*env)->DeleteGlobalRef(env, g_context);
        (*env)->DeleteGlobalRef(env, g_resolver);
        (*env)->DeleteGlobalRef(env, g_appinfo);
    }
    g_context = (*env)->NewGlobalRef(env, ctxt);
    g_resolver = (*env)->NewGlobalRef(env, resolver);
    g_appinfo = (*env)->NewGlobalRef(env, info);
    return 0;
}

JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_cmc_manager_NativeBridge_c(JNIEnv *env, jobject self, jstring path, jint flags)
{
    return open_package(env, self, path);
}

JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_cmc_manager_NativeBridge_n(JNIEnv *env, jobject self, jstring path, jint flags, jobject wrapper)
{
    return open_package(env, self, path);
}

/* reads the whole entry into buf; bytes read or a negative code */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_cmc_manager_NativeBridge_g(JNIEnv *env, jobject self, jstring jname, jbyteArray buf)
{
    char name[PATH_MAX];
    struct pkg *p = slot_of(env, self);
    unsigned char *data;
    long size = 0;
    jsize n;
    if (p == NULL) {
        return ERR_NOT_OPEN;
    }
    if (jstr(env, jname, name, sizeof(name)) != 0 || buf == NULL) {
        return ERR_NO_ENTRY;
    }
    data = pkg_bytes(env, p, name, &size);
    if (data == NULL) {
        return ERR_NO_ENTRY;
    }
    n = (*env)->GetArrayLength(env, buf);
    if (size < n) {
        n = (jsize) size;
    }
    (*env)->SetByteArrayRegion(env, buf, 0, n, (jbyte *) data);
    free(data);
    return n;
}

/* reads len bytes from start into buf; bytes read or a negative code */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_cmc_manager_NativeBridge_h(JNIEnv *env, jobject self, jstring jname, jint start, jint len, jbyteArray buf)
{
    char name[PATH_MAX];
    struct pkg *p = slot_of(env, self);
    unsigned char *data;
    long size = 0;
    long n;
    if (p == NULL) {
        return ERR_NOT_OPEN;
    }
    if (jstr(env, jname, name, sizeof(name)) != 0 || buf == NULL || start < 0 || len < 0) {
        return ERR_NO_ENTRY;
    }
    data = pkg_bytes(env, p, name, &size);
    if (data == NULL) {
        return ERR_NO_ENTRY;
    }
    n = size - start;
    if (n < 0) {
        n = 0;
    }
    if (n > len) {
        n = len;
    }
    if (n > (*env)->GetArrayLength(env, buf)) {
        n = (*env)->GetArrayLength(env, buf);
    }
    (*env)->SetByteArrayRegion(env, buf, 0, (jsize) n, (jbyte *) data + start);
    free(data);
    return (jint) n;
}

/* names directly under a folder of the package, or null */
JNIEXPORT jobjectArray JNICALL Java_jp_co_welrirel_bsfw_cmc_manager_NativeBridge_e(JNIEnv *env, jobject self, jstring jdir)
{
    char dir[PATH_MAX] = "";
    const char *d;
    struct pkg *p = slot_of(env, self);
    char **names = NULL;
    int n = 0, cap = 0, i;
    jobjectArray out;
    if (p == NULL) {
        return NULL;
    }
    if (jdir != NULL) {
        jstr(env, jdir, dir, sizeof(dir));
    }
    d = entry_name(dir);
    if (d == NULL) {
        return NULL;
    }
    if (p->is_zip) {
        char prefix[PATH_MAX];
        size_t plen;
        jobject zf = zip_open(env, p->path);
        jclass zc, ec;
        jobject en;
        jmethodID has, next, getName;
        if (zf == NULL) {
            return NULL;
        }
        snprintf(prefix, sizeof(prefix), "%s%s", d, (*d && d[strlen(d) - 1] != '/') ? "/" : "");
        plen = strlen(prefix);
        zc = (*env)->GetObjectClass(env, zf);
        en = (*env)->CallObjectMethod(env, zf, (*env)->GetMethodID(env, zc, "entries", "()Ljava/util/Enumeration;"));
        ec = (*env)->FindClass(env, "java/util/Enumeration");
        has = (*env)->GetMethodID(env, ec, "hasMoreElements", "()Z");
        next = (*env)->GetMethodID(env, ec, "nextElement", "()Ljava/lang/Object;");
        getName = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/util/zip/ZipEntry"), "getName", "()Ljava/lang/String;");
        while ((*env)->CallBooleanMethod(env, en, has)) {
            jobject e = (*env)->CallObjectMethod(env, en, next);
            char name[PATH_MAX];
            const char *rest;
            char *slash;
            jstr(env, (jstring) (*env)->CallObjectMethod(env, e, getName), name, sizeof(name));
            (*env)->DeleteLocalRef(env, e);
            if (strncmp(name, prefix, plen) != 0 || name[plen] == '\0') {
                continue;
            }
            rest = name + plen;
            slash = strchr(rest, '/');
            if (slash != NULL && slash[1] != '\0') {
                continue;
            }
            if (n == cap) {
                cap = cap ? cap * 2 : 16;
                names = realloc(names, cap * sizeof(char *));
            }
            names[n] = strdup(rest);
            if (slash != NULL) {
                names[n][slash - rest] = '\0';
            }
            n++;
        }
        zip_close(env, zf);
    } else {
        char full[PATH_MAX];
        DIR *dp;
        struct dirent *ent;
        snprintf(full, sizeof(full), "%s/%s", p->path, d);
        dp = opendir(full);
        if (dp == NULL) {
            return NULL;
        }
        while ((ent = readdir(dp)) != NULL) {
            if (strcmp(ent->d_name, ".") == 0 || strcmp(ent->d_name, "..") == 0) {
                continue;
            }
            if (n == cap) {
                cap = cap ? cap * 2 : 16;
                names = realloc(names, cap * sizeof(char *));
            }
            names[n++] = strdup(ent->d_name);
        }
        closedir(dp);
    }
    out = string_array(env, names, n);
    for (i = 0; i < n; i++) {
        free(names[i]);
    }
    free(names);
    return out;
}

/* size of an entry, or -1 */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_cmc_manager_NativeBridge_f(JNIEnv *env, jobject self, jstring jname)
{
    char name[PATH_MAX];
    struct pkg *p = slot_of(env, self);
    const char *nm;
    if (p == NULL || jstr(env, jname, name, sizeof(name)) != 0 || (nm = entry_name(name)) == NULL) {
        return -1;
    }
    if (p->is_zip) {
        jobject zf = zip_open(env, p->path);
        jobject e;
        jint size = -1;
        if (zf == NULL) {
            return -1;
        }
        e = zip_entry(env, zf, nm);
        if (e != NULL) {
            jclass ec = (*env)->GetObjectClass(env, e);
            size = (jint) (*env)->CallLongMethod(env, e, (*env)->GetMethodID(env, ec, "getSize", "()J"));
        }
        zip_close(env, zf);
        return size;
    } else {
        char full[PATH_MAX];
        struct stat st;
        snprintf(full, sizeof(full), "%s/%s", p->path, nm);
        if (stat(full, &st) != 0 || !S_ISREG(st.st_mode)) {
            return -1;
        }
        return (jint) st.st_size;
    }
}

/* the pending code: the last error of this bridge */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_cmc_manager_NativeBridge_d(JNIEnv *env, jobject self)
{
    return get_int_field(env, self, "mError");
}

/* version code of the stand-in: the JNI version it runs on */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_cmc_manager_NativeBridge_b(JNIEnv *env, jclass cls)
{
    return (*env)->GetVersion(env);
}

/* message of the last error, or null */
JNIEXPORT jstring JNICALL Java_jp_co_welrirel_bsfw_cmc_manager_NativeBridge_i(JNIEnv *env, jobject self)
{
    char msg[64];
    int err = get_int_field(env, self, "mError");
    if (err == 0) {
        return NULL;
    }
    snprintf(msg, sizeof(msg), "package error %d", err);
    return (*env)->NewStringUTF(env, msg);
}

/* restriction check: no licence data can be verified here, so it never permits */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_cmc_manager_NativeBridge_m(JNIEnv *env, jclass cls, jstring path, jint flags)
{
    return -1;
}

/* package header: the lines of header.txt, or null */
JNIEXPORT jobjectArray JNICALL Java_jp_co_welrirel_bsfw_cmc_manager_NativeBridge_j(JNIEnv *env, jclass cls, jstring jpath)
{
    char path[PATH_MAX];
    struct stat st;
    struct pkg p;
    unsigned char *data;
    long size = 0;
    char *text, *line, *save = NULL;
    char *fields[256];
    int n = 0;
    jobjectArray out = NULL;
    if (jstr(env, jpath, path, sizeof(path)) != 0 || stat(path, &st) != 0) {
        return NULL;
    }
    memset(&p, 0, sizeof(p));
    snprintf(p.path, sizeof(p.path), "%s", path);
    if (S_ISREG(st.st_mode)) {
        jobject zf = zip_open(env, path);
        if (zf == NULL) {
            return NULL;
        }
        zip_close(env, zf);
        p.is_zip = 1;
    } else if (!S_ISDIR(st.st_mode)) {
        return NULL;
    }
    data = pkg_bytes(env, &p, HEADER_ENTRY, &size);
    if (data == NULL) {
        return NULL;
    }
    text = malloc(size + 1);
    memcpy(text, data, size);
    text[size] = '\0';
    free(data);
    for (line = strtok_r(text, "\n", &save); line != NULL && n < 256; line = strtok_r(NULL, "\n", &save)) {
        size_t l = strlen(line);
        if (l > 0 && line[l - 1] == '\r') {
            line[l - 1] = '\0';
        }
        fields[n++] = line;
    }
    if (n >= HEADER_FIELDS) {
        out = string_array(env, fields, n);
    }
    free(text);
    return out;
}

/* the one file that p writes and q reads, inside the given folder (callers pass their files dir) */
static int store_path(JNIEnv *env, jstring jdir, char *out, size_t len)
{
    char dir[PATH_MAX];
    struct stat st;
    if (jstr(env, jdir, dir, sizeof(dir)) != 0 || stat(dir, &st) != 0 || !S_ISDIR(st.st_mode)) {
        return -1;
    }
    snprintf(out, len, "%s/%s", dir, STORE_FILE);
    return 0;
}

/* readFile: the bytes p stored in the folder, or null */
JNIEXPORT jbyteArray JNICALL Java_jp_co_welrirel_bsfw_cmc_manager_NativeBridge_q(JNIEnv *env, jclass cls, jstring jname, jobject ctx)
{
    char full[PATH_MAX];
    unsigned char *data;
    long size = 0;
    jbyteArray out;
    if (store_path(env, jname, full, sizeof(full)) != 0) {
        return NULL;
    }
    data = file_bytes(full, &size);
    if (data == NULL) {
        return NULL;
    }
    out = (*env)->NewByteArray(env, (jsize) size);
    (*env)->SetByteArrayRegion(env, out, 0, (jsize) size, (jbyte *) data);
    free(data);
    return out;
}

/* session handshake: there is no key, so no session */
JNIEXPORT jbyteArray JNICALL Java_jp_co_welrirel_bsfw_cmc_manager_NativeBridge_o(JNIEnv *env, jclass cls, jint size, jbyteArray path, jbyteArray name, jbyteArray buf, jobject ctxt)
{
    return NULL;
}

/* writeFile: keeps the bytes in one file in the folder; 0 or -1 */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_bsfw_cmc_manager_NativeBridge_p(JNIEnv *env, jclass cls, jstring jname, jbyteArray buf, jobject ctx)
{
    char full[PATH_MAX];
    FILE *fp;
    jsize n;
    jbyte *b;
    size_t w;
    if (buf == NULL || store_path(env, jname, full, sizeof(full)) != 0) {
        return -1;
    }
    fp = fopen(full, "wb");
    if (fp == NULL) {
        return -1;
    }
    n = (*env)->GetArrayLength(env, buf);
    b = (*env)->GetByteArrayElements(env, buf, NULL);
    w = fwrite(b, 1, n, fp);
    (*env)->ReleaseByteArrayElements(env, buf, b, JNI_ABORT);
    fclose(fp);
    return w == (size_t) n ? 0 : -1;
}
