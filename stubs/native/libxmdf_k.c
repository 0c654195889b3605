/* Stand-in for libxmdf_k, the book engine behind android.xmdf: a plain engine that opens a plain-text book and draws its pages through XmdfDraw, and gives their count as its content info. */
#include <jni.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

/*
 * Engine state lives in slots; the receivers' int field heapPtr holds slot + 1. A slot belongs to
 * the BookView or SearchListView that asked for it and is taken again once that object is
 * collected without a JNI_finalize.
 * A book is the file the open names, read as plain UTF-8 text whatever its type or kind of open
 * (the XMDF format is not read here); it can be read in either direction. It is laid out
 * horizontally in cells of the FontInfo char size, else its base font size (half width for codes
 * up to 0x24f), with a margin of half a cell and lines of 1.5 cells, and split into pages that fit
 * the window rect.
 * A page is drawn as: start(), drawFillRectXY2(background), drawCharXY2 for each character,
 * completed(), then ScrollUpdateListener.updateDraw() with BookMarks of the first and last character
 * shown, then IndicatorEventListener.updateIndicator() (not when a resume redraws the page the pause
 * found, e.g. after the viewer's look-ahead of the next page). A resume draws on the view's timer
 * (XmdfTimer), once the viewer's handler has run what it posted as the page turn ended.
 * A BookMark holds flow ID 0, the character offset of the page's first character and the page
 * number as block number and flow index.
 * The content info of the book open in the view has no recommended size (0x0), content type 0 and
 * its page count as block count; that of any other path, or with no book open, is NULL.
 * Protected books (password, expiry, model, ticket) cannot be evaluated here: an open that names
 * no readable file is refused with XmdfException(-14).
 * A dictionary is a readable plain-text file whose lines are "headword<TAB>explanation": it has one
 * search group named after the file, search-all finds the headwords that begin with the word
 * (flow ID and block number = line number), and the simple explanation of a hit is its line's text.
 * In a headword, U+FFFF marks the next character as an external character (gaiji), whose image is
 * a framed square of the font size.
 */

#define MAX_SLOTS 256
#define MAX_HISTORY 32
#define STATUS_NOT_OPEN 0
#define STATUS_OPENED 1
#define STATUS_CHAR_SELECT 6
#define STATUS_SEARCH_BODY 11
#define ERR_OPEN -14
#define SEARCH_FOUND 1
#define SEARCH_NOT_FOUND 2
#define SEARCH_DIVIDE 0x200
#define SEARCH_SLICE 4096
#define DEFAULT_FONT_SIZE 20

enum { L_DRAW, L_DECODER, L_TIMER, L_IMAGE, L_VIBRATION, L_MEDIAUPDATE, L_KEY, L_INDICATOR,
       L_CLOSE, L_BACKLIGHT, L_MEDIACMD, L_SCROLL, L_COUNT };

struct view {
    int used;
    jweak owner;
    int status;
    int paused;
    int pausedPage;
    int quiet;
    jobject listeners[L_COUNT];
    char mediaDir[PATH_MAX];
    char dict[PATH_MAX];
    char book[PATH_MAX];
    jobject fontInfo;
    jobject canvas;
    int rect[4];
    int hasRect;
    jchar *text;
    int len;
    int *pages;
    int npages;
    int page;
    int history[MAX_HISTORY];
    int nhistory;
    int historyPos;
    int markColor;
    jobject *marks;
    int nmarks;
    int selMode;
    int selStart;
    int selEnd;
    int ahead;
    jboolean penKey;
    int comicLevel;
    int soundInfo;
    jboolean soundMute;
    jchar *searchWord;
    int searchLen;
    int searchPos;
    int hitPos;
};

static int initialized = 0;
static struct view slots[MAX_SLOTS];

/* what JNI_setSI recorded */
static jobject g_context = NULL;
static jobject g_resolver = NULL;
static jobject g_appinfo = NULL;

/* ---- helpers ---- */

static void throw_new(JNIEnv *env, const char *cls, const char *msg)
{
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL) {
        (*env)->ThrowNew(env, c, msg);
    }
}

static void throw_xmdf(JNIEnv *env, int code)
{
    jclass c = (*env)->FindClass(env, "jp/co/welrirel/android/xmdf/XmdfException");
    jmethodID ctor;
    jobject e;
    if (c == NULL) {
        return;
    }
    ctor = (*env)->GetMethodID(env, c, "<init>", "(I)V");
    e = (*env)->NewObject(env, c, ctor, code);
    if (e != NULL) {
        (*env)->Throw(env, (jthrowable) e);
    }
}

static int exc(JNIEnv *env)
{
    return (*env)->ExceptionCheck(env);
}

static int get_int_field(JNIEnv *env, jobject obj, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    jfieldID f = (*env)->GetFieldID(env, c, name, "I");
    if (f == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    return (*env)->GetIntField(env, obj, f);
}

static jint call_int(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    return (*env)->CallIntMethod(env, obj, (*env)->GetMethodID(env, c, name, sig));
}

static jlong call_long(JNIEnv *env, jobject obj, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    return (*env)->CallLongMethod(env, obj, (*env)->GetMethodID(env, c, name, "()J"));
}

static jboolean call_bool(JNIEnv *env, jobject obj, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    return (*env)->CallBooleanMethod(env, obj, (*env)->GetMethodID(env, c, name, "()Z"));
}

static jobject call_obj(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
    jclass c = (*env)->GetObjectClass(env, obj);
    return (*env)->CallObjectMethod(env, obj, (*env)->GetMethodID(env, c, name, sig));
}

static jobject new_obj(JNIEnv *env, const char *cls)
{
    jclass c = (*env)->FindClass(env, cls);
    if (c == NULL) {
        return NULL;
    }
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
}

static void set_global(JNIEnv *env, jobject *slot, jobject value)
{
    if (*slot != NULL) {
        (*env)->DeleteGlobalRef(env, *slot);
    }
    *slot = value != NULL ? (*env)->NewGlobalRef(env, value) : NULL;
}

static struct view *view_of(JNIEnv *env, jobject self)
{
    int h;
    if (!initialized) {
        throw_new(env, "java/lang/IllegalStateException", "engine not initialized");
        return NULL;
    }
    h = get_int_field(env, self, "heapPtr");
    if (h <= 0 || h > MAX_SLOTS || !slots[h - 1].used) {
        throw_new(env, "java/lang/IllegalStateException", "no engine instance");
        return NULL;
    }
    return &slots[h - 1];
}

static void free_book(struct view *v)
{
    free(v->text);
    free(v->pages);
    free(v->searchWord);
    v->text = NULL;
    v->pages = NULL;
    v->searchWord = NULL;
    v->len = 0;
    v->npages = 0;
    v->page = 0;
    v->nhistory = 0;
    v->historyPos = 0;
    v->searchLen = 0;
}

/* drops the user marks set on the book */
static void clear_marks(JNIEnv *env, struct view *v)
{
    while (v->nmarks > 0) {
        set_global(env, &v->marks[--v->nmarks], NULL);
    }
}

/* the view's XmdfTimer: setTimer has JNI_TimerProc draw the page on the viewer's handler (false without a timer), killTimer drops it */
static int call_timer(JNIEnv *env, struct view *v, int set)
{
    jobject t = v->listeners[L_TIMER];
    jclass c;
    if (t == NULL) {
        return 0;
    }
    c = (*env)->GetObjectClass(env, t);
    if (set) {
        (*env)->CallVoidMethod(env, t, (*env)->GetMethodID(env, c, "setTimer", "(II)V"), 0, 0);
    } else {
        (*env)->CallVoidMethod(env, t, (*env)->GetMethodID(env, c, "killTimer", "()V"));
    }
    return !exc(env);
}

static void free_view(JNIEnv *env, struct view *v)
{
    int i;
    call_timer(env, v, 0);
    if (v->owner != NULL) {
        (*env)->DeleteWeakGlobalRef(env, v->owner);
    }
    for (i = 0; i < L_COUNT; i++) {
        set_global(env, &v->listeners[i], NULL);
    }
    set_global(env, &v->fontInfo, NULL);
    set_global(env, &v->canvas, NULL);
    clear_marks(env, v);
    free(v->marks);
    free_book(v);
    memset(v, 0, sizeof(*v));
}

static int alloc_slot(JNIEnv *env, jobject self)
{
    int i;
    if (!initialized) {
        throw_new(env, "java/lang/IllegalStateException", "engine not initialized");
        return 0;
    }
    for (i = 0; i < MAX_SLOTS; i++) {
        if (slots[i].used && (*env)->IsSameObject(env, slots[i].owner, NULL)) {
            free_view(env, &slots[i]);
        }
    }
    for (i = 0; i < MAX_SLOTS; i++) {
        if (!slots[i].used) {
            memset(&slots[i], 0, sizeof(slots[i]));
            slots[i].used = 1;
            slots[i].owner = (*env)->NewWeakGlobalRef(env, self);
            return i + 1;
        }
    }
    throw_new(env, "java/lang/IllegalStateException", "no free engine instance");
    return 0;
}

/* ---- layout ---- */

static int font_size(JNIEnv *env, struct view *v)
{
    int size = 0;
    if (v->fontInfo != NULL) {
        size = (*env)->CallByteMethod(env, v->fontInfo, (*env)->GetMethodID(env,
                (*env)->GetObjectClass(env, v->fontInfo), "getCharSizeIndex", "()B"));
        if (size <= 0) {
            size = call_int(env, v->fontInfo, "getBaseFontSize", "()I");
        }
    }
    return size > 0 ? size : DEFAULT_FONT_SIZE;
}

/* A FontInfo that is set carries only the fields its flag names: they go into the one kept since open. */
static void merge_font(JNIEnv *env, struct view *v, jobject in)
{
    static const struct { jlong bit; const char *get, *set; char type; } f[] = {
        {0x1, "getCharSizeIndex", "setCharSizeIndex", 'B'}, {0x2, "getDirection", "setDirection", 'Z'},
        {0x8, "getRubyFlag", "setRubyFlag", 'Z'}, {0x20, "getBoldFlag", "setBoldFlag", 'Z'},
        {0x8000, "getForegroundColor", "setForegroundColor", 'I'}, {0x10000, "getBackgroundColor", "setBackgroundColor", 'I'},
        {0x4000000, "getBaseFontSize", "setBaseFontSize", 'I'}};
    jclass c = (*env)->GetObjectClass(env, in);
    jlong flag = call_long(env, in, "getFlag");
    char get[8] = "()?", set[8] = "(?)V";
    size_t i;
    if (v->fontInfo == NULL || (*env)->IsSameObject(env, v->fontInfo, in)) {
        set_global(env, &v->fontInfo, in);
        return;
    }
    for (i = 0; i < sizeof(f) / sizeof(f[0]); i++) {
        jvalue val;
        if ((flag & f[i].bit) == 0) {
            continue;
        }
        get[2] = set[1] = f[i].type;
        if (f[i].type == 'B') {
            val.b = (*env)->CallByteMethod(env, in, (*env)->GetMethodID(env, c, f[i].get, get));
        } else if (f[i].type == 'Z') {
            val.z = (*env)->CallBooleanMethod(env, in, (*env)->GetMethodID(env, c, f[i].get, get));
        } else {
            val.i = (*env)->CallIntMethod(env, in, (*env)->GetMethodID(env, c, f[i].get, get));
        }
        (*env)->CallVoidMethodA(env, v->fontInfo, (*env)->GetMethodID(env, c, f[i].set, set), &val);
    }
}

static int advance(jchar c, int size)
{
    return c <= 0x024f ? (size + 1) / 2 : size;
}

static int width_of(struct view *v)
{
    return v->rect[2] - v->rect[0];
}

static int height_of(struct view *v)
{
    return v->rect[3] - v->rect[1];
}

/* page start offsets for the current font size and window; a page starts at the reading position keep, which stays shown */
static void paginate(JNIEnv *env, struct view *v, long keep)
{
    int size = font_size(env, v);
    int margin = size / 2;
    int lineH = size * 3 / 2;
    int usableW = width_of(v) - 2 * margin;
    int rows = (height_of(v) - 2 * margin) / lineH;
    int cap = 16, i, x = 0, row = 0;
    if (usableW < size) {
        usableW = size;
    }
    if (rows < 1) {
        rows = 1;
    }
    free(v->pages);
    v->pages = malloc(cap * sizeof(int));
    v->npages = 1;
    v->pages[0] = 0;
    for (i = 0; i < v->len; i++) {
        jchar c = v->text[i];
        int newline = 0;
        if (i == keep && i > v->pages[v->npages - 1]) {
            if (v->npages == cap) {
                cap *= 2;
                v->pages = realloc(v->pages, cap * sizeof(int));
            }
            v->pages[v->npages++] = i;
            x = 0;
            row = 0;
        }
        if (c == '\r') {
            continue;
        }
        if (c == '\n') {
            newline = 1;
        } else if (x + advance(c, size) > usableW) {
            newline = 2;
        }
        if (newline) {
            x = 0;
            row++;
            if (row >= rows) {
                int start = (newline == 1) ? i + 1 : i;
                if (start >= v->len) {
                    break;
                }
                if (v->npages == cap) {
                    cap *= 2;
                    v->pages = realloc(v->pages, cap * sizeof(int));
                }
                v->pages[v->npages++] = start;
                row = 0;
            }
            if (newline == 1) {
                continue;
            }
        }
        x += advance(c, size);
    }
    v->page = 0;
    for (i = 0; i < v->npages; i++) {
        if (v->pages[i] <= keep) {
            v->page = i;
        }
    }
}

static int page_of_offset(struct view *v, long off)
{
    int i, p = 0;
    for (i = 0; i < v->npages; i++) {
        if (v->pages[i] <= off) {
            p = i;
        }
    }
    return p;
}

static int page_end(struct view *v, int page)
{
    return page + 1 < v->npages ? v->pages[page + 1] : v->len;
}

/* places character c of a page at the pen (x, y), breaking the line first where it does not fit; its advance, or 0 for a line end, which moves the pen */
static int place(struct view *v, jchar c, int size, int *x, int *y)
{
    int margin = size / 2, lineH = size * 3 / 2, adv;
    if (c == '\r') {
        return 0;
    }
    if (c == '\n') {
        *x = 0;
        *y += lineH;
        return 0;
    }
    adv = advance(c, size);
    if (*x + adv > width_of(v) - 2 * margin && *x > 0) {
        *x = 0;
        *y += lineH;
    }
    return adv;
}

/* the character of the page shown whose line cell holds (x, y), or the one at offset off when off >= 0; -1 if none; cell gets its left, top, width and height as drawn */
static int char_cell(JNIEnv *env, struct view *v, int x, int y, int off, int *cell)
{
    int size = font_size(env, v), margin = size / 2, lineH = size * 3 / 2;
    int cx = 0, cy = 0, i, end;
    if (v->status == STATUS_NOT_OPEN || v->npages == 0) {
        return -1;
    }
    end = page_end(v, v->page);
    for (i = v->pages[v->page]; i < end; i++) {
        int adv = place(v, v->text[i], size, &cx, &cy), px, py;
        if (adv == 0) {
            continue;
        }
        px = v->rect[0] + margin + cx;
        py = v->rect[1] + margin + cy;
        if (off >= 0 ? i == off : (x >= px && x < px + adv && y >= py && y < py + lineH)) {
            cell[0] = px;
            cell[1] = py;
            cell[2] = adv;
            cell[3] = size;
            return i;
        }
        cx += adv;
    }
    return -1;
}

/* ---- drawing ---- */

static int color_or(int argb, int fallback)
{
    return ((unsigned int) argb >> 24) == 0 ? fallback : argb;
}

static jobject new_bookmark(JNIEnv *env, struct view *v);

static void render(JNIEnv *env, struct view *v)
{
    jobject draw = v->listeners[L_DRAW];
    jobject image = v->listeners[L_IMAGE] != NULL ? v->listeners[L_IMAGE] : draw;
    jobject canvas = v->canvas;
    jclass dc;
    int size, margin, bg, fg, x, y, i, end, w, h;
    jboolean bold = JNI_FALSE;
    jstring fonts;
    jmethodID drawChar;
    if (v->status == STATUS_NOT_OPEN || draw == NULL || canvas == NULL || v->paused) {
        return;
    }
    w = width_of(v);
    h = height_of(v);
    size = font_size(env, v);
    margin = size / 2;
    bg = (int) 0xFFFFFFFF;
    fg = (int) 0xFF000000;
    if (v->fontInfo != NULL) {
        bg = color_or(call_int(env, v->fontInfo, "getBackgroundColor", "()I"), bg);
        fg = color_or(call_int(env, v->fontInfo, "getForegroundColor", "()I"), fg);
        bold = call_bool(env, v->fontInfo, "getBoldFlag");
    }
    if (image != NULL) {
        call_int(env, image, "start", "()I");
        if (exc(env)) {
            return;
        }
    }
    dc = (*env)->GetObjectClass(env, draw);
    (*env)->CallVoidMethod(env, draw, (*env)->GetMethodID(env, dc, "drawFillRectXY2", "(IIIIILandroid/graphics/Canvas;)V"),
            v->rect[0], v->rect[1], h, w, bg, canvas);
    if (exc(env)) {
        return;
    }
    drawChar = (*env)->GetMethodID(env, dc, "drawCharXY2", "(IIIIIIIICCZIIIIZZZZZZLjava/lang/String;Landroid/graphics/Canvas;)V");
    fonts = (*env)->NewStringUTF(env, "sans-serif");
    x = 0;
    y = 0;
    end = page_end(v, v->page);
    for (i = v->pages[v->page]; i < end; i++) {
        jchar c = v->text[i];
        int adv = place(v, c, size, &x, &y), px, py;
        if (adv == 0) {
            continue;
        }
        px = v->rect[0] + margin + x;
        py = v->rect[1] + margin + y;
        if (c != ' ' && c != 0x3000 && c != '\t') {
            (*env)->CallVoidMethod(env, draw, drawChar, px, py, adv, size, px, py, px + adv, py + size,
                    c, (jchar) 0, JNI_FALSE, fg, bg, 0, 0, JNI_FALSE, bold, JNI_FALSE, JNI_TRUE,
                    JNI_FALSE, JNI_FALSE, fonts, canvas);
            if (exc(env)) {
                return;
            }
        }
        x += adv;
    }
    if (image != NULL) {
        jclass ic = (*env)->GetObjectClass(env, image);
        (*env)->CallIntMethod(env, image, (*env)->GetMethodID(env, ic, "completed", "(IZZZIIIIII)I"),
                0, JNI_TRUE, JNI_FALSE, JNI_FALSE, v->npages, v->page + 1, w, size, 0, size);
        if (exc(env)) {
            return;
        }
    }
    if (v->listeners[L_SCROLL] != NULL) {
        jobject first = new_bookmark(env, v), last = new_bookmark(env, v);
        jclass sc = (*env)->GetObjectClass(env, last);
        (*env)->CallVoidMethod(env, last, (*env)->GetMethodID(env, sc, "setOffset", "(J)V"), (jlong) (end > v->pages[v->page] ? end - 1 : end));
        sc = (*env)->GetObjectClass(env, v->listeners[L_SCROLL]);
        (*env)->CallVoidMethod(env, v->listeners[L_SCROLL], (*env)->GetMethodID(env, sc, "updateDraw",
                "(Ljp/co/welrirel/android/xmdf/BookMark;Ljp/co/welrirel/android/xmdf/BookMark;)V"), first, last);
        if (exc(env)) {
            return;
        }
    }
    if (v->listeners[L_INDICATOR] != NULL && !v->quiet) {
        jobject ind = v->listeners[L_INDICATOR];
        jclass ic = (*env)->GetObjectClass(env, ind);
        long percent = v->npages > 1 ? (long) v->page * 100 / (v->npages - 1) : 100;
        int turn = 0, border = 0;
        if (v->page > 0) {
            turn |= 1 | 4;
        } else {
            border |= 1 | 4;
        }
        if (v->page < v->npages - 1) {
            turn |= 2 | 8;
        } else {
            border |= 2 | 8;
        }
        (*env)->CallVoidMethod(env, ind, (*env)->GetMethodID(env, ic, "updateIndicator", "(JJJIISSIIII)V"),
                (jlong) percent, (jlong) (v->page + 1), (jlong) v->npages, turn, border,
                (jshort) 0, (jshort) 0, v->rect[0], v->rect[1], w, h);
    }
}

/* moves to a page: the old one goes on the history, then the page is drawn; false when it is the same page */
static jboolean go_page(JNIEnv *env, struct view *v, int page, int record)
{
    if (v->status == STATUS_NOT_OPEN || v->npages == 0) {
        return JNI_FALSE;
    }
    if (page < 0) {
        page = 0;
    }
    if (page >= v->npages) {
        page = v->npages - 1;
    }
    if (page == v->page) {
        render(env, v);
        return JNI_FALSE;
    }
    if (record) {
        if (v->historyPos == MAX_HISTORY) {
            memmove(v->history, v->history + 1, (MAX_HISTORY - 1) * sizeof(int));
            v->historyPos--;
        }
        v->history[v->historyPos++] = v->page;
        v->nhistory = v->historyPos;
    }
    v->page = page;
    render(env, v);
    return JNI_TRUE;
}

static void read_rect(JNIEnv *env, jobject rect, struct view *v)
{
    jclass c;
    if (rect == NULL) {
        return;
    }
    c = (*env)->GetObjectClass(env, rect);
    v->rect[0] = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, c, "left", "I"));
    v->rect[1] = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, c, "top", "I"));
    v->rect[2] = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, c, "right", "I"));
    v->rect[3] = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, c, "bottom", "I"));
    v->hasRect = 1;
}

static jobject new_bookmark(JNIEnv *env, struct view *v)
{
    jobject bm = new_obj(env, "jp/co/welrirel/android/xmdf/BookMark");
    jclass c;
    long off = 0;
    if (bm == NULL) {
        return NULL;
    }
    if (v->status != STATUS_NOT_OPEN && v->npages > 0) {
        off = v->pages[v->page];
    }
    c = (*env)->GetObjectClass(env, bm);
    (*env)->CallVoidMethod(env, bm, (*env)->GetMethodID(env, c, "setFlowID", "(J)V"), (jlong) 0);
    (*env)->CallVoidMethod(env, bm, (*env)->GetMethodID(env, c, "setOffset", "(J)V"), (jlong) off);
    (*env)->CallVoidMethod(env, bm, (*env)->GetMethodID(env, c, "setBlockNo", "(I)V"), (jint) (v->status != STATUS_NOT_OPEN ? v->page : 0));
    (*env)->CallVoidMethod(env, bm, (*env)->GetMethodID(env, c, "setFlowIndex", "(J)V"), (jlong) (v->status != STATUS_NOT_OPEN ? v->page : 0));
    return bm;
}

static void relayout(JNIEnv *env, struct view *v)
{
    if (v->status != STATUS_NOT_OPEN && v->text != NULL) {
        paginate(env, v, v->pages[v->page]);
        render(env, v);
    }
}

/* ---- XmdfApp ---- */

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_XmdfApp_JNI_1InitializeAll(JNIEnv *env, jclass cls, jint heapSize, jint modelGroup)
{
    initialized = 1;
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_XmdfApp_JNI_1finalizeAll(JNIEnv *env, jclass cls)
{
    int i;
    for (i = 0; i < MAX_SLOTS; i++) {
        if (slots[i].used) {
            free_view(env, &slots[i]);
        }
    }
    initialized = 0;
}

/* ---- XmdfViewer ---- */

JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1getActiveContentsInfo(JNIEnv *env, jobject self)
{
    struct view *v = view_of(env, self);
    return (v != NULL && v->status != STATUS_NOT_OPEN) ? 0x0001 : 0;
}

JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1getActiveStatus(JNIEnv *env, jobject self)
{
    view_of(env, self);
    return 0;
}

JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1getFontInfo(JNIEnv *env, jobject self)
{
    struct view *v = view_of(env, self);
    if (v == NULL) {
        return NULL;
    }
    if (v->fontInfo != NULL) {
        return (*env)->NewLocalRef(env, v->fontInfo);
    }
    return new_obj(env, "jp/co/welrirel/android/xmdf/FontInfo");
}

JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1getScrollBarInfo(JNIEnv *env, jobject self)
{
    view_of(env, self);
    return NULL;
}

/* ---- plain-text dictionaries ---- */

/* the file's bytes, NUL-terminated, or NULL when it is not a readable regular file */
static char *read_bytes(const char *path, size_t *n)
{
    FILE *fp;
    struct stat st;
    char *buf;
    if (stat(path, &st) != 0 || !S_ISREG(st.st_mode) || (fp = fopen(path, "rb")) == NULL) {
        return NULL;
    }
    buf = malloc(st.st_size + 1);
    *n = fread(buf, 1, st.st_size, fp);
    buf[*n] = 0;
    fclose(fp);
    return buf;
}

/* a Java name "path" or "path:group" as a file path */
static void dict_path(JNIEnv *env, jstring name, char *path)
{
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    char *colon;
    snprintf(path, PATH_MAX, "%s", s);
    (*env)->ReleaseStringUTFChars(env, name, s);
    colon = strrchr(path, ':');
    if (colon != NULL && colon[1] >= '0' && colon[1] <= '9') {
        *colon = 0;
    }
}

/* the bytes of a dictionary, whose first line holds a TAB, or NULL */
static char *read_dict(const char *path, size_t *n)
{
    char *buf = read_bytes(path, n);
    char *tab, *nl;
    if (buf == NULL) {
        return NULL;
    }
    tab = strchr(buf, '\t');
    nl = strchr(buf, '\n');
    if (tab == NULL || (nl != NULL && nl < tab)) {
        free(buf);
        return NULL;
    }
    return buf;
}

static jstring utf8(JNIEnv *env, const char *s, int len)
{
    jbyteArray bytes = (*env)->NewByteArray(env, len);
    jclass sc = (*env)->FindClass(env, "java/lang/String");
    (*env)->SetByteArrayRegion(env, bytes, 0, len, (const jbyte *) s);
    return (jstring) (*env)->NewObject(env, sc, (*env)->GetMethodID(env, sc, "<init>", "([BLjava/lang/String;)V"),
            bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

/* splits the line at *pos into headword and explanation and moves *pos to the next line; 0 at the end */
static int dict_line(char *buf, size_t n, size_t *pos, char **head, int *headLen, char **expl, int *explLen)
{
    char *line, *end, *tab;
    if (*pos >= n) {
        return 0;
    }
    line = buf + *pos;
    end = strchr(line, '\n');
    if (end == NULL) {
        end = buf + n;
    }
    *pos = (end - buf) + 1;
    if (end > line && end[-1] == '\r') {
        end--;
    }
    tab = memchr(line, '\t', end - line);
    *head = line;
    *headLen = tab != NULL ? (int) (tab - line) : 0;
    *expl = tab != NULL ? tab + 1 : end;
    *explLen = (int) (end - *expl);
    return 1;
}

JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1getSimpleBookInfo(JNIEnv *env, jobject self, jstring name)
{
    char path[PATH_MAX];
    const char *base;
    size_t n;
    char *buf;
    jclass c, sc;
    jobjectArray names, shortNames;
    jshortArray kind, input;
    jlongArray page;
    jshort kanji = 0x0080, one = 1;
    jstring title;
    if (view_of(env, self) == NULL || name == NULL) {
        return NULL;
    }
    dict_path(env, name, path);
    if ((buf = read_dict(path, &n)) == NULL) {
        return NULL;
    }
    free(buf);
    base = strrchr(path, '/');
    base = base != NULL ? base + 1 : path;
    title = utf8(env, base, (int) strlen(base));
    sc = (*env)->FindClass(env, "java/lang/String");
    names = (*env)->NewObjectArray(env, 1, sc, title);
    shortNames = (*env)->NewObjectArray(env, 1, sc, title);
    kind = (*env)->NewShortArray(env, 1);
    (*env)->SetShortArrayRegion(env, kind, 0, 1, &kanji);
    input = (*env)->NewShortArray(env, 1);
    (*env)->SetShortArrayRegion(env, input, 0, 1, &one);
    page = (*env)->NewLongArray(env, 1);
    c = (*env)->FindClass(env, "jp/co/welrirel/android/xmdf/SimpleBookInfo");
    /* a free book with one search group, searchable by search-all */
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;S"
            "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
            "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;SSJJ[BZZZZZS[S[J[S[Ljava/lang/String;[Ljava/lang/String;)V"),
            NULL, NULL, title, NULL, NULL, NULL, (jshort) 1, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL,
            (jshort) 0, (jshort) 0, (jlong) 0, (jlong) 0, NULL, JNI_FALSE, JNI_FALSE, JNI_FALSE, JNI_FALSE, JNI_TRUE,
            (jshort) 1, kind, page, input, names, shortNames);
}

JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1getStatus(JNIEnv *env, jobject self)
{
    struct view *v = view_of(env, self);
    return v != NULL ? v->status : 0;
}

JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1getWindowRect(JNIEnv *env, jobject self)
{
    struct view *v = view_of(env, self);
    jclass c;
    if (v == NULL || !v->hasRect) {
        return NULL;
    }
    c = (*env)->FindClass(env, "android/graphics/Rect");
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(IIII)V"),
            v->rect[0], v->rect[1], v->rect[2], v->rect[3]);
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1interrupt(JNIEnv *env, jobject self)
{
    view_of(env, self);
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1pause(JNIEnv *env, jobject self)
{
    struct view *v = view_of(env, self);
    if (v != NULL) {
        v->paused = 1;
        v->pausedPage = v->page;
    }
}

JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1pauseCheck(JNIEnv *env, jobject self)
{
    struct view *v = view_of(env, self);
    return (v != NULL && v->paused) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1redraw(JNIEnv *env, jobject self)
{
    struct view *v = view_of(env, self);
    if (v != NULL) {
        render(env, v);
    }
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1resume(JNIEnv *env, jobject self)
{
    struct view *v = view_of(env, self);
    if (v != NULL && v->paused) {
        v->paused = 0;
        /* the indicator is told only when the page moved while paused */
        v->quiet = v->page == v->pausedPage;
        /* the page is drawn on the timer, after what the viewer posts on its handler as the resume returns */
        if (!call_timer(env, v, 1)) {
            render(env, v);
            v->quiet = 0;
        }
    }
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1setActiveObject(JNIEnv *env, jobject self,
        jobject draw, jobject decoder, jobject timer, jobject image, jobject vibration, jobject mediaUpdate,
        jobject key, jobject indicator, jobject closeReq, jobject backLight, jobject mediaCmd, jobject scroll,
        jstring logger)
{
    struct view *v = view_of(env, self);
    jobject in[L_COUNT];
    int i;
    if (v == NULL) {
        return;
    }
    in[L_DRAW] = draw;
    in[L_DECODER] = decoder;
    in[L_TIMER] = timer;
    in[L_IMAGE] = image;
    in[L_VIBRATION] = vibration;
    in[L_MEDIAUPDATE] = mediaUpdate;
    in[L_KEY] = key;
    in[L_INDICATOR] = indicator;
    in[L_CLOSE] = closeReq;
    in[L_BACKLIGHT] = backLight;
    in[L_MEDIACMD] = mediaCmd;
    in[L_SCROLL] = scroll;
    for (i = 0; i < L_COUNT; i++) {
        set_global(env, &v->listeners[i], in[i]);
    }
    v->mediaDir[0] = '\0';
    if (logger != NULL) {
        const char *s = (*env)->GetStringUTFChars(env, logger, NULL);
        snprintf(v->mediaDir, sizeof(v->mediaDir), "%s", s);
        (*env)->ReleaseStringUTFChars(env, logger, s);
    }
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1setFontInfo(JNIEnv *env, jobject self, jobject fontInfo)
{
    struct view *v = view_of(env, self);
    if (v == NULL) {
        return;
    }
    if (fontInfo == NULL) {
        throw_new(env, "java/lang/IllegalArgumentException", "fontInfo");
        return;
    }
    merge_font(env, v, fontInfo);
    relayout(env, v);
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1setFontWindowRect(JNIEnv *env, jobject self, jobject fontInfo, jobject rc)
{
    struct view *v = view_of(env, self);
    if (v == NULL) {
        return;
    }
    if (fontInfo != NULL) {
        merge_font(env, v, fontInfo);
    }
    read_rect(env, rc, v);
    relayout(env, v);
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1setOutputImage(JNIEnv *env, jobject self, jobject canvas)
{
    struct view *v = view_of(env, self);
    if (v != NULL) {
        set_global(env, &v->canvas, canvas);
    }
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1setWindowRect(JNIEnv *env, jobject self, jobject rect)
{
    struct view *v = view_of(env, self);
    if (v == NULL) {
        return;
    }
    if (rect == NULL) {
        throw_new(env, "java/lang/IllegalArgumentException", "rect");
        return;
    }
    read_rect(env, rect, v);
    relayout(env, v);
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_XmdfViewer_JNI_1stopDecodeImage(JNIEnv *env, jobject self)
{
    view_of(env, self);
}

/* ---- BookView: checks ---- */

/* USB-debugging check: Settings.Global adb_enabled; 0 off, -1 on, -99 unreadable */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1checkUD(JNIEnv *env, jclass cls, jobject resolver, jobject info)
{
    jclass g;
    jint val;
    if (resolver == NULL) {
        return -99;
    }
    g = (*env)->FindClass(env, "android/provider/Settings$Global");
    if (g == NULL) {
        (*env)->ExceptionClear(env);
        return -99;
    }
    val = (*env)->CallStaticIntMethod(env, g,
            (*env)->GetStaticMethodID(env, g, "getInt", "(Landroid/content/ContentResolver;Ljava/lang/String;)I"),
            resolver, (*env)->NewStringUTF(env, "adb_enabled"));
    if (exc(env)) {
        (*env)->ExceptionClear(env);
        return -99;
    }
    return val == 0 ? 0 : -1;
}

/* library init: records the Context, resolver and ApplicationInfo; non-zero when it cannot */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1setSI(JNIEnv *env, jclass cls, jobject ctx, jobject resolver, jobject info)
{
    if (ctx == NULL || resolver == NULL || info == NULL) {
        return -1;
    }
    set_global(env, &g_context, ctx);
    set_global(env, &g_resolver, resolver);
    set_global(env, &g_appinfo, info);
    return 0;
}

/* ---- BookView: life cycle ---- */

JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1initialize(JNIEnv *env, jobject self)
{
    return alloc_slot(env, self);
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1finalize(JNIEnv *env, jobject self)
{
    struct view *v = view_of(env, self);
    if (v != NULL) {
        free_view(env, v);
    }
}

/* reads the whole file as UTF-8 into UTF-16 text; 0 on success */
static int load_text(JNIEnv *env, struct view *v, const char *path)
{
    FILE *fp;
    struct stat st;
    char *buf;
    size_t n;
    jbyteArray bytes;
    jclass sc;
    jstring s;
    if (stat(path, &st) != 0 || !S_ISREG(st.st_mode)) {
        return -1;
    }
    fp = fopen(path, "rb");
    if (fp == NULL) {
        return -1;
    }
    buf = malloc(st.st_size > 0 ? st.st_size : 1);
    n = fread(buf, 1, st.st_size, fp);
    fclose(fp);
    bytes = (*env)->NewByteArray(env, (jsize) n);
    (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) n, (jbyte *) buf);
    free(buf);
    sc = (*env)->FindClass(env, "java/lang/String");
    s = (jstring) (*env)->NewObject(env, sc, (*env)->GetMethodID(env, sc, "<init>", "([BLjava/lang/String;)V"),
            bytes, (*env)->NewStringUTF(env, "UTF-8"));
    if (exc(env)) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    free_book(v);
    v->len = (*env)->GetStringLength(env, s);
    v->text = malloc((v->len > 0 ? v->len : 1) * sizeof(jchar));
    (*env)->GetStringRegion(env, s, 0, v->len, v->text);
    return 0;
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1open(JNIEnv *env, jobject self, jobject info, jint archiveHeap, jboolean isArchive, jint openkind)
{
    struct view *v = view_of(env, self);
    jstring jpath;
    jobject font, rect, canvas, mark;
    char path[PATH_MAX];
    const char *s;
    if (v == NULL) {
        return;
    }
    if (info == NULL) {
        throw_new(env, "java/lang/IllegalArgumentException", "info");
        return;
    }
    jpath = (jstring) call_obj(env, info, "getBookFileName", "()Ljava/lang/String;");
    if (jpath == NULL) {
        throw_xmdf(env, ERR_OPEN);
        return;
    }
    s = (*env)->GetStringUTFChars(env, jpath, NULL);
    snprintf(path, sizeof(path), "%s", s);
    (*env)->ReleaseStringUTFChars(env, jpath, s);
    if (load_text(env, v, path) != 0) {
        throw_xmdf(env, ERR_OPEN);
        return;
    }
    snprintf(v->book, sizeof(v->book), "%s", path);
    font = call_obj(env, info, "getFontInfo", "()Ljp/co/welrirel/android/xmdf/FontInfo;");
    if (font != NULL) {
        set_global(env, &v->fontInfo, font);
    }
    rect = call_obj(env, info, "getWindowRect", "()Landroid/graphics/Rect;");
    read_rect(env, rect, v);
    canvas = call_obj(env, info, "getDrawOutput", "()Landroid/graphics/Canvas;");
    if (canvas != NULL) {
        set_global(env, &v->canvas, canvas);
        if (!v->hasRect) {
            v->rect[0] = 0;
            v->rect[1] = 0;
            v->rect[2] = call_int(env, canvas, "getWidth", "()I");
            v->rect[3] = call_int(env, canvas, "getHeight", "()I");
            v->hasRect = 1;
        }
    }
    mark = call_obj(env, info, "getBookmark", "()Ljp/co/welrirel/android/xmdf/BookMark;");
    paginate(env, v, mark != NULL ? (long) call_long(env, mark, "getOffset") : 0);
    v->status = STATUS_OPENED;
    v->paused = 0;
    render(env, v);
}

JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1close(JNIEnv *env, jobject self)
{
    struct view *v = view_of(env, self);
    jobject bm;
    if (v == NULL) {
        return NULL;
    }
    bm = new_bookmark(env, v);
    v->status = STATUS_NOT_OPEN;
    free_book(v);
    clear_marks(env, v);
    return bm;
}

JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getBookMark(JNIEnv *env, jobject self)
{
    struct view *v = view_of(env, self);
    return v != NULL ? new_bookmark(env, v) : NULL;
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1drawCacheOutput(JNIEnv *env, jobject self, jobject canvas, jint x, jint y, jint w, jint h, jint flag)
{
    view_of(env, self);
}

/* ---- BookView: queries ---- */

JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getAllBlockCount(JNIEnv *env, jobject self, jstring root, jstring filePath, jstring fileName, jint heap, jboolean archive)
{
    struct view *v = view_of(env, self);
    return (v != NULL && v->status != STATUS_NOT_OPEN) ? v->npages : 0;
}

JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getAllCellCount(JNIEnv *env, jobject self)
{
    struct view *v = view_of(env, self);
    return (v != NULL && v->status != STATUS_NOT_OPEN) ? v->npages : 0;
}

JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getTopBlockNo(JNIEnv *env, jobject self)
{
    struct view *v = view_of(env, self);
    return (v != NULL && v->status != STATUS_NOT_OPEN) ? v->page : 0;
}

JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getCurrentCellNumber(JNIEnv *env, jobject self)
{
    struct view *v = view_of(env, self);
    return (v != NULL && v->status != STATUS_NOT_OPEN) ? v->page + 1 : 0;
}

JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getCurrentRate(JNIEnv *env, jobject self)
{
    struct view *v = view_of(env, self);
    if (v == NULL || v->status == STATUS_NOT_OPEN) {
        return 0;
    }
    return v->npages > 1 ? v->page * 100 / (v->npages - 1) : 100;
}

JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getBookConfig(JNIEnv *env, jobject self)
{
    struct view *v = view_of(env, self);
    jobject cfg;
    jclass c;
    if (v == NULL || v->status == STATUS_NOT_OPEN) {
        return NULL;
    }
    cfg = new_obj(env, "jp/co/welrirel/android/xmdf/BookConfig");
    if (cfg == NULL) {
        return NULL;
    }
    c = (*env)->GetObjectClass(env, cfg);
    (*env)->SetBooleanField(env, cfg, (*env)->GetFieldID(env, c, "fontSizeAvailable", "Z"), JNI_TRUE);
    (*env)->SetBooleanField(env, cfg, (*env)->GetFieldID(env, c, "directionAvailable", "Z"), JNI_TRUE);
    return cfg;
}

JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getContentInfo(JNIEnv *env, jobject self, jstring root, jstring filePath, jstring fileName, jint heap, jboolean archive)
{
    struct view *v = view_of(env, self);
    jclass c;
    const char *s;
    int same;
    if (v == NULL || v->status == STATUS_NOT_OPEN || filePath == NULL) {
        return NULL;
    }
    s = (*env)->GetStringUTFChars(env, filePath, NULL);
    same = strcmp(s, v->book) == 0;
    (*env)->ReleaseStringUTFChars(env, filePath, s);
    if (!same) {
        return NULL;
    }
    c = (*env)->FindClass(env, "jp/co/welrirel/android/xmdf/ContentInfo");
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(Landroid/graphics/Rect;II)V"),
            new_obj(env, "android/graphics/Rect"), 0, v->npages);
}

JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getContentType(JNIEnv *env, jobject self, jstring root, jstring filePath, jstring fileName, jint heap, jboolean archive)
{
    view_of(env, self);
    return 0;
}

JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getRecommendRect(JNIEnv *env, jobject self, jstring root, jstring filePath, jstring fileName, jint heap, jboolean archive)
{
    view_of(env, self);
    return NULL;
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1openTableOfContents(JNIEnv *env, jobject self, jobject rect)
{
    view_of(env, self);
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1openBookInfo(JNIEnv *env, jobject self, jobject rect)
{
    view_of(env, self);
}

/* ---- BookView: marks and selection ---- */

/* the index of the mark held over the range of mark, or nmarks */
static int mark_index(JNIEnv *env, struct view *v, jobject mark)
{
    int i, start = call_int(env, mark, "getStartOffset", "()I"), end = call_int(env, mark, "getEndOffset", "()I");
    for (i = 0; i < v->nmarks; i++) {
        if (call_int(env, v->marks[i], "getStartOffset", "()I") == start && call_int(env, v->marks[i], "getEndOffset", "()I") == end) {
            break;
        }
    }
    return i;
}

/* every mark set is kept until it is cleared or the book closes; one set again over the same range (the viewer sets a page's stored marks again) takes its place */
JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1setUserMark(JNIEnv *env, jobject self, jobject mark)
{
    struct view *v = view_of(env, self);
    int i;
    if (v == NULL || mark == NULL) {
        return NULL;
    }
    i = mark_index(env, v, mark);
    if (i == v->nmarks) {
        v->marks = realloc(v->marks, (v->nmarks + 1) * sizeof(jobject));
        v->marks[v->nmarks++] = NULL;
    }
    set_global(env, &v->marks[i], mark);
    return mark;
}

/* clears the mark given, or every mark for NULL */
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1markClear(JNIEnv *env, jobject self, jobject mark)
{
    struct view *v = view_of(env, self);
    int i;
    if (v == NULL) {
        return;
    }
    if (mark == NULL) {
        clear_marks(env, v);
        return;
    }
    for (i = 0; i < v->nmarks; i++) {
        if ((*env)->IsSameObject(env, mark, v->marks[i])) {
            set_global(env, &v->marks[i], NULL);
            memmove(v->marks + i, v->marks + i + 1, (--v->nmarks - i) * sizeof(jobject));
            return;
        }
    }
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1markJump(JNIEnv *env, jobject self, jobject mark)
{
    struct view *v = view_of(env, self);
    if (v == NULL || mark == NULL || v->status == STATUS_NOT_OPEN) {
        return;
    }
    go_page(env, v, page_of_offset(v, call_int(env, mark, "getStartOffset", "()I")), 1);
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1setMarkColor(JNIEnv *env, jobject self, jint color)
{
    struct view *v = view_of(env, self);
    if (v != NULL) {
        v->markColor = color;
    }
}

JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getMarkColor(JNIEnv *env, jobject self)
{
    struct view *v = view_of(env, self);
    return v != NULL ? v->markColor : 0;
}

/* the mark whose range holds the character at (x, y); where marks overlap, the one held last */
JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getMarkInfoByXYPos(JNIEnv *env, jobject self, jint x, jint y)
{
    struct view *v = view_of(env, self);
    int cell[4], off, i;
    if (v == NULL || (off = char_cell(env, v, x, y, -1, cell)) < 0) {
        return NULL;
    }
    for (i = v->nmarks - 1; i >= 0; i--) {
        if (off >= call_int(env, v->marks[i], "getStartOffset", "()I") && off < call_int(env, v->marks[i], "getEndOffset", "()I")) {
            return (*env)->NewLocalRef(env, v->marks[i]);
        }
    }
    return NULL;
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1startSelectMode(JNIEnv *env, jobject self, jint mode, jint wordType)
{
    struct view *v = view_of(env, self);
    if (v != NULL && v->status == STATUS_OPENED) {
        v->selMode = mode;
        v->selStart = -1;
        v->status = STATUS_CHAR_SELECT;
    }
}

JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getCharSelMode(JNIEnv *env, jobject self)
{
    struct view *v = view_of(env, self);
    return (v != NULL && v->status == STATUS_CHAR_SELECT) ? v->selMode : 0;
}

JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getCharSelStatus(JNIEnv *env, jobject self)
{
    view_of(env, self);
    return 0;
}

JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getFocusedEventKind(JNIEnv *env, jobject self)
{
    view_of(env, self);
    return 0;
}

JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getGaijiImage(JNIEnv *env, jobject self, jobject image)
{
    view_of(env, self);
    return image;
}

/* ---- BookView: search inside the book ---- */

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1startSearchBody(JNIEnv *env, jobject self)
{
    struct view *v = view_of(env, self);
    if (v != NULL && v->status != STATUS_NOT_OPEN) {
        v->status = STATUS_SEARCH_BODY;
        v->searchLen = 0;
    }
}

/*
 * Finds the word from the search position, forward or backward. With split set, one call scans
 * at most SEARCH_SLICE characters and answers SEARCH_DIVIDE when it has to go on. A hit moves to
 * the hit's page; the next call goes on from the character after (or before) the hit. A miss leaves
 * the search position on the last hit.
 */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1searchBodyNextPrev(JNIEnv *env, jobject self, jstring word, jboolean forward, jint mode, jboolean split)
{
    struct view *v = view_of(env, self);
    int wlen, scanned = 0, i;
    const jchar *w;
    if (v == NULL) {
        return 0;
    }
    if (word == NULL || v->status == STATUS_NOT_OPEN || v->text == NULL) {
        return SEARCH_NOT_FOUND;
    }
    wlen = (*env)->GetStringLength(env, word);
    if (wlen == 0) {
        return SEARCH_NOT_FOUND;
    }
    w = (*env)->GetStringChars(env, word, NULL);
    if (v->searchWord == NULL || v->searchLen != wlen || memcmp(v->searchWord, w, wlen * sizeof(jchar)) != 0) {
        free(v->searchWord);
        v->searchWord = malloc(wlen * sizeof(jchar));
        memcpy(v->searchWord, w, wlen * sizeof(jchar));
        v->searchLen = wlen;
        v->searchPos = v->hitPos = forward ? v->pages[v->page] - 1 : page_end(v, v->page);
    }
    (*env)->ReleaseStringChars(env, word, w);
    i = v->searchPos + (forward ? 1 : -1);
    while (i >= 0 && i + wlen <= v->len) {
        if (memcmp(v->text + i, v->searchWord, wlen * sizeof(jchar)) == 0) {
            v->searchPos = v->hitPos = i;
            go_page(env, v, page_of_offset(v, i), 1);
            return SEARCH_FOUND;
        }
        if (split && ++scanned >= SEARCH_SLICE) {
            v->searchPos = i;
            return SEARCH_DIVIDE;
        }
        i += forward ? 1 : -1;
    }
    v->searchPos = v->hitPos;
    return SEARCH_NOT_FOUND;
}

JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getSearchResultList(JNIEnv *env, jobject self, jobject list)
{
    view_of(env, self);
    return list;
}

JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1getSearchDisplayInfo(JNIEnv *env, jobject self)
{
    view_of(env, self);
    return NULL;
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1jumpDots(JNIEnv *env, jobject self, jint value)
{
    view_of(env, self);
}

JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1searchResultOpen(JNIEnv *env, jobject self, jobject result)
{
    view_of(env, self);
    return JNI_FALSE;
}

/* ---- BookView: preview (dictionary) ---- */

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1previewDestruction(JNIEnv *env, jobject self)
{
    view_of(env, self);
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1previewJump(JNIEnv *env, jobject self, jobject mark)
{
    view_of(env, self);
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_BookView_JNI_1previewSetting(JNIEnv *env, jobject self, jobject info)
{
    view_of(env, self);
}

/* ---- SearchListView (dictionary search-all; no dictionaries are read here) ---- */

JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_SearchListView_JNI_1initialize(JNIEnv *env, jobject self)
{
    return alloc_slot(env, self);
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_SearchListView_JNI_1finalize(JNIEnv *env, jobject self)
{
    struct view *v = view_of(env, self);
    if (v != NULL) {
        free_view(env, v);
    }
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_SearchListView_JNI_1closeBooks(JNIEnv *env, jobject self, jint n, jboolean removeCurrent)
{
    view_of(env, self);
}

JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_SearchListView_JNI_1getBookMark(JNIEnv *env, jobject self, jint type, jint kind, jstring name)
{
    view_of(env, self);
    return 0;
}

/* the image of an external character: a black frame, width x size, on white */
JNIEXPORT jintArray JNICALL Java_jp_co_welrirel_android_xmdf_SearchListView_JNI_1getGaijiData(JNIEnv *env, jobject self, jstring key, jint no, jint size, jint width, jint color)
{
    int n = width * size, x, y;
    jint *px;
    jintArray out;
    view_of(env, self);
    out = (*env)->NewIntArray(env, n > 0 ? n : 0);
    if (n > 0 && (px = malloc(n * sizeof(jint))) != NULL) {
        for (y = 0; y < size; y++) {
            for (x = 0; x < width; x++) {
                px[y * width + x] = (x == 0 || y == 0 || x == width - 1 || y == size - 1) ? (jint) 0xff000000 : (jint) 0xffffffff;
            }
        }
        (*env)->SetIntArrayRegion(env, out, 0, n, px);
        free(px);
    }
    return out;
}

JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_SearchListView_JNI_1getGaijiDataSize(JNIEnv *env, jobject self, jstring key, jint no, jint size)
{
    view_of(env, self);
    return 0;
}

/* an external character is as wide as it is high */
JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_SearchListView_JNI_1getGaijiDataWidth(JNIEnv *env, jobject self, jstring key, jint no, jint size)
{
    view_of(env, self);
    return size > 0 ? size : 0;
}

JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_SearchListView_JNI_1getSearchStatus(JNIEnv *env, jobject self)
{
    view_of(env, self);
    return 0;
}

JNIEXPORT jstring JNICALL Java_jp_co_welrirel_android_xmdf_SearchListView_JNI_1getSimpleExplanation(JNIEnv *env, jobject self, jobject mark)
{
    char path[PATH_MAX];
    char *buf, *head, *expl;
    int headLen, explLen;
    size_t n, pos = 0;
    jlong line, i;
    jstring name;
    jstring result = NULL;
    if (view_of(env, self) == NULL || mark == NULL) {
        return NULL;
    }
    name = (jstring) call_obj(env, mark, "getContentsName", "()Ljava/lang/String;");
    line = call_long(env, mark, "getFlowID");
    if (name == NULL) {
        return NULL;
    }
    dict_path(env, name, path);
    if ((buf = read_dict(path, &n)) == NULL) {
        return NULL;
    }
    for (i = 0; dict_line(buf, n, &pos, &head, &headLen, &expl, &explLen); i++) {
        if (i == line) {
            result = utf8(env, expl, explLen);
            break;
        }
    }
    free(buf);
    return result;
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_SearchListView_JNI_1nextSearch(JNIEnv *env, jobject self)
{
    view_of(env, self);
}

JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_SearchListView_JNI_1searchAll(JNIEnv *env, jobject self, jboolean whole, jstring word, jint a, jint b, jint c, jint d, jint e, jboolean f)
{
    struct view *v = view_of(env, self);
    char *buf, *head, *expl;
    const char *w;
    int headLen, explLen, wlen, hits, cap, pass;
    size_t n, pos;
    jint line;
    jclass ic, sc;
    jobjectArray results = NULL, params = NULL;
    jlongArray flows = NULL;
    jintArray blocks = NULL;
    if (v == NULL) {
        return NULL;
    }
    if (word == NULL || v->dict[0] == 0 || (buf = read_dict(v->dict, &n)) == NULL) {
        return new_obj(env, "jp/co/welrirel/android/xmdf/SearchAllListInfo");
    }
    w = (*env)->GetStringUTFChars(env, word, NULL);
    wlen = (int) strlen(w);
    cap = (d > 0 && d < 32767) ? d : 32767;
    sc = (*env)->FindClass(env, "java/lang/String");
    /* forward match of the headwords, in file order: pass 0 counts, pass 1 fills */
    for (pass = 0; pass < 2; pass++) {
        if (pass == 1) {
            results = (*env)->NewObjectArray(env, hits, sc, NULL);
            params = (*env)->NewObjectArray(env, hits, sc, NULL);
            flows = (*env)->NewLongArray(env, hits);
            blocks = (*env)->NewIntArray(env, hits);
        }
        hits = 0;
        pos = 0;
        for (line = 0; wlen > 0 && hits < cap && line <= 0xffff
                && dict_line(buf, n, &pos, &head, &headLen, &expl, &explLen); line++) {
            if (headLen >= wlen && memcmp(head, w, wlen) == 0) {
                if (pass == 1) {
                    jlong flow = line;
                    (*env)->SetObjectArrayElement(env, results, hits, utf8(env, head, headLen));
                    (*env)->SetObjectArrayElement(env, params, hits, utf8(env, expl, explLen));
                    (*env)->SetLongArrayRegion(env, flows, hits, 1, &flow);
                    (*env)->SetIntArrayRegion(env, blocks, hits, 1, &line);
                }
                hits++;
            }
        }
    }
    (*env)->ReleaseStringUTFChars(env, word, w);
    free(buf);
    ic = (*env)->FindClass(env, "jp/co/welrirel/android/xmdf/SearchAllListInfo");
    return (*env)->NewObject(env, ic, (*env)->GetMethodID(env, ic, "<init>",
            "(Ljava/lang/String;ILjava/lang/String;[Ljava/lang/String;[J[I[Ljava/lang/String;)V"),
            word, hits, NULL, results, flows, blocks, params);
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_SearchListView_JNI_1setSearchDisplaySetting(JNIEnv *env, jobject self, jlong flag, jobject canvas, jobject r1, jobject r2, jobject f1, jobject f2, jint a, jint b, jobjectArray names, jboolean z)
{
    struct view *v = view_of(env, self);
    jstring name;
    if (v == NULL) {
        return;
    }
    /* search-all searches the first contents name, "path:group" */
    v->dict[0] = 0;
    if (names != NULL && (*env)->GetArrayLength(env, names) > 0
            && (name = (jstring) (*env)->GetObjectArrayElement(env, names, 0)) != NULL) {
        dict_path(env, name, v->dict);
    }
}

/* ---- KeyControllerImpl: keys turn pages ---- */

static struct view *ctl_view(JNIEnv *env, jobject self)
{
    return view_of(env, self);
}

/* a look-ahead key (count flag 0x10000) turns; the key that ends it (0x20000) keeps that page in the same direction and turns back in the other */
static jboolean turn(JNIEnv *env, jobject self, int delta, jint n)
{
    struct view *v = ctl_view(env, self);
    int ahead;
    if (v == NULL || v->status == STATUS_NOT_OPEN) {
        return JNI_FALSE;
    }
    ahead = v->ahead;
    v->ahead = (n & 0x10000) ? delta : 0;
    if ((n & 0x20000) && ahead == delta) {
        return JNI_TRUE;
    }
    if (v->page + delta < 0 || v->page + delta >= v->npages) {
        return JNI_FALSE;
    }
    return go_page(env, v, v->page + delta, 0);
}

JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1checkDirectionKey(JNIEnv *env, jobject self)
{
    ctl_view(env, self);
    return 0;
}

JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressDownKey(JNIEnv *env, jobject self, jboolean hw, jboolean rep, jint n, jint layout)
{
    ctl_view(env, self);
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressUpKey(JNIEnv *env, jobject self, jboolean hw, jboolean rep, jint n, jint layout)
{
    ctl_view(env, self);
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressLeftKey(JNIEnv *env, jobject self, jboolean hw, jboolean rep, jint n, jint layout)
{
    ctl_view(env, self);
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressRigthKey(JNIEnv *env, jobject self, jboolean hw, jboolean rep, jint n, jint layout)
{
    ctl_view(env, self);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressEnterKey(JNIEnv *env, jobject self)
{
    ctl_view(env, self);
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressClearKey(JNIEnv *env, jobject self)
{
    struct view *v = ctl_view(env, self);
    if (v != NULL && (v->status == STATUS_CHAR_SELECT || v->status == STATUS_SEARCH_BODY)) {
        v->status = STATUS_OPENED;
        v->selMode = 0;
    }
}

JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressLineDownKey(JNIEnv *env, jobject self, jboolean hw, jboolean rep, jint n)
{
    return turn(env, self, 1, n);
}

JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressLineUpKey(JNIEnv *env, jobject self, jboolean hw, jboolean rep, jint n)
{
    return turn(env, self, -1, n);
}

JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressPageDownKey(JNIEnv *env, jobject self, jboolean hw, jboolean rep, jint n)
{
    return turn(env, self, 1, n);
}

JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressPageUpKey(JNIEnv *env, jobject self, jboolean hw, jboolean rep, jint n)
{
    return turn(env, self, -1, n);
}

JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressSlideDownKey(JNIEnv *env, jobject self, jboolean hw, jboolean rep, jint n)
{
    return turn(env, self, 1, n);
}

JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressSlideUpKey(JNIEnv *env, jobject self, jboolean hw, jboolean rep, jint n)
{
    return turn(env, self, -1, n);
}

JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressNextIndexKey(JNIEnv *env, jobject self, jboolean hw, jboolean rep, jint n)
{
    ctl_view(env, self);
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_KeyControllerImpl_JNI_1pressPrevIndexKey(JNIEnv *env, jobject self, jboolean hw, jboolean rep, jint n)
{
    ctl_view(env, self);
    return JNI_FALSE;
}

/* ---- PageControllerImpl ---- */

JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_PageControllerImpl_JNI_1checkTurnBackward(JNIEnv *env, jobject self)
{
    struct view *v = ctl_view(env, self);
    return (v != NULL && v->status != STATUS_NOT_OPEN && v->page > 0) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_PageControllerImpl_JNI_1checkTurnForward(JNIEnv *env, jobject self)
{
    struct view *v = ctl_view(env, self);
    return (v != NULL && v->status != STATUS_NOT_OPEN && v->page < v->npages - 1) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_PageControllerImpl_JNI_1jumpByBlockNo(JNIEnv *env, jobject self, jint block)
{
    struct view *v = ctl_view(env, self);
    if (v != NULL) {
        go_page(env, v, block, 1);
    }
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_PageControllerImpl_JNI_1jumpByCell(JNIEnv *env, jobject self, jint cell)
{
    struct view *v = ctl_view(env, self);
    if (v != NULL) {
        go_page(env, v, cell - 1, 1);
    }
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_PageControllerImpl_JNI_1jumpByIndex(JNIEnv *env, jobject self, jint res, jint a, jboolean b, jboolean c)
{
    struct view *v = ctl_view(env, self);
    if (v != NULL) {
        render(env, v);
    }
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_PageControllerImpl_JNI_1jumpByRate(JNIEnv *env, jobject self, jint rate)
{
    struct view *v = ctl_view(env, self);
    if (v != NULL && v->npages > 0) {
        go_page(env, v, rate * (v->npages - 1) / 100, 1);
    }
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_PageControllerImpl_JNI_1jumpToBookMark(JNIEnv *env, jobject self, jobject mark)
{
    struct view *v = ctl_view(env, self);
    if (v != NULL && mark != NULL && v->status != STATUS_NOT_OPEN) {
        go_page(env, v, page_of_offset(v, (long) call_long(env, mark, "getOffset")), 1);
    }
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_PageControllerImpl_JNI_1jumpToEnd(JNIEnv *env, jobject self)
{
    struct view *v = ctl_view(env, self);
    if (v != NULL) {
        go_page(env, v, v->npages - 1, 1);
    }
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_PageControllerImpl_JNI_1jumpToTop(JNIEnv *env, jobject self)
{
    struct view *v = ctl_view(env, self);
    if (v != NULL) {
        go_page(env, v, 0, 1);
    }
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_PageControllerImpl_JNI_1prevHistory(JNIEnv *env, jobject self)
{
    struct view *v = ctl_view(env, self);
    if (v != NULL && v->historyPos > 0) {
        int target = v->history[v->historyPos - 1];
        v->history[v->historyPos - 1] = v->page;
        v->historyPos--;
        go_page(env, v, target, 0);
    }
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_PageControllerImpl_JNI_1nextHistory(JNIEnv *env, jobject self)
{
    struct view *v = ctl_view(env, self);
    if (v != NULL && v->historyPos < v->nhistory) {
        int target = v->history[v->historyPos];
        v->history[v->historyPos] = v->page;
        v->historyPos++;
        go_page(env, v, target, 0);
    }
}

/* ---- PointerControllerImpl ---- */

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_PointerControllerImpl_JNI_1changePenKeyStatus(JNIEnv *env, jobject self, jboolean pen)
{
    struct view *v = ctl_view(env, self);
    if (v != NULL) {
        v->penKey = pen;
    }
}

JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_PointerControllerImpl_JNI_1getPenKeyStatus(JNIEnv *env, jobject self)
{
    struct view *v = ctl_view(env, self);
    return v != NULL ? v->penKey : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_PointerControllerImpl_JNI_1changeCharSelRange(JNIEnv *env, jobject self, jint x, jint y, jint arg)
{
    ctl_view(env, self);
    return JNI_FALSE;
}

/* CHAR over a character of the page shown, OBJECTAREA elsewhere */
JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_PointerControllerImpl_JNI_1getPointerStatus(JNIEnv *env, jobject self, jint x, jint y)
{
    struct view *v = ctl_view(env, self);
    jclass c;
    int cell[4];
    long type = 0x00008000;
    if (v == NULL) {
        return NULL;
    }
    if (char_cell(env, v, x, y, -1, cell) >= 0) {
        type = 0x00000001;
    }
    c = (*env)->FindClass(env, "jp/co/welrirel/android/xmdf/PointerStatusInfo");
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(JZZSJJLjava/lang/String;I)V"),
            (jlong) type, JNI_FALSE, JNI_FALSE, (jshort) 0, (jlong) 0, (jlong) 0, NULL, 0);
}

/* in select mode the selection runs from the pressed character to the one under the pointer */
JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_PointerControllerImpl_JNI_1movePointer(JNIEnv *env, jobject self, jint x, jint y)
{
    struct view *v = ctl_view(env, self);
    int cell[4], off;
    if (v == NULL || v->status != STATUS_CHAR_SELECT || v->selStart < 0 || (off = char_cell(env, v, x, y, -1, cell)) < 0) {
        return JNI_FALSE;
    }
    v->selEnd = off;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_PointerControllerImpl_JNI_1pressPointer(JNIEnv *env, jobject self, jint x, jint y)
{
    struct view *v = ctl_view(env, self);
    int cell[4];
    if (v == NULL || v->status != STATUS_CHAR_SELECT) {
        return JNI_FALSE;
    }
    v->selStart = v->selEnd = char_cell(env, v, x, y, -1, cell);
    return v->selStart >= 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_PointerControllerImpl_JNI_1setFocus(JNIEnv *env, jobject self, jint x, jint y)
{
    ctl_view(env, self);
    return JNI_FALSE;
}

/*
 * No links or events in plain text: an EventExecInfo of type none. A release in select mode ends
 * the selection: the key listener gets it as a character-selection event (text, offsets, the
 * cells of its first and last character).
 */
JNIEXPORT jobject JNICALL Java_jp_co_welrirel_android_xmdf_PointerControllerImpl_JNI_1releasePointer(JNIEnv *env, jobject self, jint x, jint y)
{
    struct view *v = ctl_view(env, self);
    jclass c;
    int s[4], e[4], from, to;
    if (v == NULL) {
        return NULL;
    }
    c = (*env)->FindClass(env, "jp/co/welrirel/android/xmdf/EventExecInfo");
    Java_jp_co_welrirel_android_xmdf_PointerControllerImpl_JNI_1movePointer(env, self, x, y);
    if (v->status == STATUS_CHAR_SELECT && v->selStart >= 0) {
        from = v->selStart < v->selEnd ? v->selStart : v->selEnd;
        to = v->selStart < v->selEnd ? v->selEnd : v->selStart;
        if (v->listeners[L_KEY] != NULL && char_cell(env, v, 0, 0, from, s) >= 0 && char_cell(env, v, 0, 0, to, e) >= 0) {
            jobject sel = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(JLjava/lang/String;SLjava/lang/String;IIIIIIIIIIII)V"),
                    (jlong) 0x10000, (*env)->NewString(env, v->text + from, to + 1 - from), (jshort) 0, NULL, 0, from, to + 1, 0,
                    s[0], s[1], s[2], s[3], e[0], e[1], e[2], e[3]);
            (*env)->CallIntMethod(env, v->listeners[L_KEY], (*env)->GetMethodID(env, (*env)->GetObjectClass(env, v->listeners[L_KEY]),
                    "enterKeyPressed", "(Ljp/co/welrirel/android/xmdf/EventExecInfo;)I"), sel);
        }
        v->selStart = -1;
    }
    return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(JLjava/lang/String;SLjava/lang/String;IIII)V"),
            (jlong) 0, NULL, (jshort) 0, NULL, 0, 0, 0, 0);
}

/* ---- ComicControllerImpl and SoundControllerImpl: stored values ---- */

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_ComicControllerImpl_JNI_1openPageView(JNIEnv *env, jobject self)
{
    ctl_view(env, self);
}

JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_ComicControllerImpl_JNI_1getPageViewLevel(JNIEnv *env, jobject self)
{
    struct view *v = ctl_view(env, self);
    return v != NULL ? v->comicLevel : 0;
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_ComicControllerImpl_JNI_1setPageViewLevel(JNIEnv *env, jobject self, jint level)
{
    struct view *v = ctl_view(env, self);
    if (v != NULL) {
        v->comicLevel = level;
    }
}

JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_ComicControllerImpl_JNI_1getPageViewLevelNum(JNIEnv *env, jobject self)
{
    ctl_view(env, self);
    return 1;
}

JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_SoundControllerImpl_JNI_1getSoundInfo(JNIEnv *env, jobject self)
{
    struct view *v = ctl_view(env, self);
    return v != NULL ? v->soundInfo : 0;
}

JNIEXPORT jboolean JNICALL Java_jp_co_welrirel_android_xmdf_SoundControllerImpl_JNI_1getSoundMute(JNIEnv *env, jobject self)
{
    struct view *v = ctl_view(env, self);
    return v != NULL ? v->soundMute : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_SoundControllerImpl_JNI_1setSoundInfo(JNIEnv *env, jobject self, jint type)
{
    struct view *v = ctl_view(env, self);
    if (v != NULL) {
        v->soundInfo = type;
    }
}

JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_SoundControllerImpl_JNI_1setSoundMute(JNIEnv *env, jobject self, jboolean mute)
{
    struct view *v = ctl_view(env, self);
    if (v != NULL) {
        v->soundMute = mute;
    }
}

/* ---- depend: decoder and timer callbacks (this engine never asks for a decode; it asks for a timer on resume) ---- */

JNIEXPORT jint JNICALL Java_jp_co_welrirel_android_xmdf_depend_XmdfImageDecoder_JNI_1AsyncDecodeImageCallBack(JNIEnv *env, jobject self, jbyteArray buf, jint size, jint w, jint h, jint id)
{
    return buf != NULL ? 0 : -1;
}

/* a timer that fell due: the timer's view draws its page again */
JNIEXPORT void JNICALL Java_jp_co_welrirel_android_xmdf_depend_XmdfTimer_JNI_1TimerProc(JNIEnv *env, jobject self, jint bookID)
{
    struct view *v = view_of(env, self);
    if (v != NULL) {
        render(env, v);
        v->quiet = 0;
    }
}
