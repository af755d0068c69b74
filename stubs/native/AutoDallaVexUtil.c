/* Stand-in for the vendor's document engine AutoDallaVexUtil that dallaVex.DallaVexUtil loads:
   documents kept by id in a fixed table, no rendering and no signing. */
#include <ctype.h>
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_DOCS 64
#define MAX_SEALS 32
#define FN(ret, name) JNIEXPORT ret JNICALL Java_dallaVex_DallaVexUtil_##name

typedef struct { char *t, *pfx, *name; int mode; } Seal;
typedef struct { int used, len, pages, page, mode, nseals; char *path, *data; Seal seals[MAX_SEALS]; } Doc;

static Doc docs[MAX_DOCS + 1];

static Doc *doc(jint id) { return id > 0 && id <= MAX_DOCS && docs[id].used ? &docs[id] : NULL; }

static char *str(JNIEnv *env, jstring s) {
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

/* A PDF has one page per "/Type /Page" or "/Type/Page" object (not "/Pages"); anything else is one page. */
static int countPages(const char *d, int len) {
    if (len < 4 || memcmp(d, "%PDF", 4)) return 1;
    int n = 0;
    for (int i = 0; i + 5 <= len; i++) {
        if (memcmp(d + i, "/Type", 5)) continue;
        int j = i + 5;
        while (j < len && isspace((unsigned char) d[j])) j++;
        if (j + 5 <= len && !memcmp(d + j, "/Page", 5) && (j + 5 == len || d[j + 5] != 's')) n++;
    }
    return n;
}

/* Takes ownership of path and data; 0 when the table is full. */
static jint newDoc(char *path, char *data, int len, int pages) {
    for (int id = 1; id <= MAX_DOCS; id++) {
        if (docs[id].used) continue;
        docs[id] = (Doc) { .used = 1, .len = len, .pages = pages, .path = path, .data = data };
        return id;
    }
    free(path);
    free(data);
    return 0;
}

/* Reads the file; keepPath ties the document to it for saveFile(id, ""). */
static jint openPath(JNIEnv *env, jstring jpath, int keepPath) {
    char *path = str(env, jpath);
    if (!*path) return newDoc(path, NULL, 0, 1);
    FILE *f = fopen(path, "rb");
    if (!f) { free(path); return 0; }
    long len = fseek(f, 0, SEEK_END) ? -1 : ftell(f);
    if (len < 0) { fclose(f); free(path); return 0; }
    rewind(f);
    char *data = malloc(len + 1);
    len = fread(data, 1, len, f);
    fclose(f);
    if (!keepPath) { free(path); path = NULL; }
    return newDoc(path, data, len, countPages(data, len));
}

static jint openBytes(JNIEnv *env, jbyteArray bytes) {
    int len = (*env)->GetArrayLength(env, bytes);
    char *data = malloc(len + 1);
    (*env)->GetByteArrayRegion(env, bytes, 0, len, (jbyte *) data);
    return newDoc(NULL, data, len, countPages(data, len));
}

static jbyteArray byteArray(JNIEnv *env, const char *data, int len) {
    jbyteArray r = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, r, 0, len, (const jbyte *) data);
    return r;
}

FN(jint, openObj)(JNIEnv *env, jobject o, jstring path, jint mode) { return openPath(env, path, 1); }
FN(jint, openTempObj)(JNIEnv *env, jobject o, jstring path) { return openPath(env, path, 0); }
FN(jint, openData)(JNIEnv *env, jobject o, jbyteArray bytes) { return openBytes(env, bytes); }
FN(jint, openTempData)(JNIEnv *env, jobject o, jbyteArray bytes) { return openBytes(env, bytes); }

FN(jint, getPageCount)(JNIEnv *env, jobject o, jint id) { Doc *d = doc(id); return d ? d->pages : 0; }

/* Returns the page now current, -1 for a page outside the document. */
FN(jint, gotoPage)(JNIEnv *env, jobject o, jint id, jint page) {
    Doc *d = doc(id);
    if (!d || page < 0 || page >= d->pages) return -1;
    return d->page = page;
}

/* Every page is A4 in PDF points. */
FN(jfloat, getPageWidth)(JNIEnv *env, jobject o, jint id) { return doc(id) ? 595.0f : 0.0f; }
FN(jfloat, getPageHeight)(JNIEnv *env, jobject o, jint id) { return doc(id) ? 842.0f : 0.0f; }

FN(jint, insertPage)(JNIEnv *env, jobject o, jint id, jint idx, jint width, jint height) {
    Doc *d = doc(id);
    if (!d || idx < 0 || idx > d->pages) return 0;
    d->pages++;
    return 1;
}

/* Pen attributes only matter to a renderer, which this stand-in has not. */
FN(jint, setPenProp)(JNIEnv *env, jobject o, jint id, jint prop, jint val) { return doc(id) != NULL; }

FN(jint, setSealMode)(JNIEnv *env, jobject o, jint id, jint mode) {
    Doc *d = doc(id);
    if (!d) return 0;
    d->mode = mode;
    return 1;
}

FN(jint, addSeal)(JNIEnv *env, jobject o, jint id, jstring t, jstring pfx, jstring name) {
    Doc *d = doc(id);
    if (!d || d->nseals == MAX_SEALS) return 0;
    d->seals[d->nseals++] = (Seal) { str(env, t), str(env, pfx), str(env, name), d->mode };
    return 1;
}

/* Seal ids are "1", "2", ... in the order added; "" starts the walk and ends it. */
FN(jstring, getNextSeal)(JNIEnv *env, jobject o, jint id, jstring pointer) {
    Doc *d = doc(id);
    char *p = str(env, pointer), next[16] = "";
    int n = atoi(p) + 1;
    free(p);
    if (d && n <= d->nseals) snprintf(next, sizeof next, "%d", n);
    return (*env)->NewStringUTF(env, next);
}

/* mask picks the field: 0 seal string, 1 certificate, 2 seal name, 3 seal mode. */
FN(jstring, getSealInfo)(JNIEnv *env, jobject o, jint id, jstring sealId, jint mask) {
    Doc *d = doc(id);
    char *p = str(env, sealId), mode[16] = "";
    int n = atoi(p);
    free(p);
    if (!d || n < 1 || n > d->nseals) return (*env)->NewStringUTF(env, "");
    Seal *s = &d->seals[n - 1];
    snprintf(mode, sizeof mode, "%d", s->mode);
    const char *f[] = { s->t, s->pfx, s->name, mode };
    return (*env)->NewStringUTF(env, mask >= 0 && mask < 4 ? f[mask] : "");
}

FN(jbyteArray, getData)(JNIEnv *env, jobject o, jint id) {
    Doc *d = doc(id);
    return d ? byteArray(env, d->data, d->len) : NULL;
}

/* No signing here: no digest and no reserved signature place. */
FN(jbyteArray, getSignSHAData)(JNIEnv *env, jobject o, jint id) { return doc(id) ? byteArray(env, "", 0) : NULL; }
FN(jint, getSignPos)(JNIEnv *env, jobject o, jint id) { return -1; }

/* Writes the document's bytes to path, or to the file it was opened from when path is "". */
FN(jint, saveFile)(JNIEnv *env, jobject o, jint id, jstring jpath) {
    Doc *d = doc(id);
    if (!d) return 0;
    char *path = str(env, jpath);
    FILE *f = fopen(*path ? path : d->path ? d->path : "", "wb");
    free(path);
    if (!f) return 0;
    int ok = fwrite(d->data, 1, d->len, f) == (size_t) d->len;
    return fclose(f) == 0 && ok;
}
