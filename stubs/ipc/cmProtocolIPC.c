/*
 * STAND-IN for the vendor's native IPC library (libcmProtocolIPC), which cannot be had. This is
 * not the vendor's code: it implements the native methods of Telvirel.jdbc.driver.cmProtocolIPC
 * by reaching the stand-in server (stubs/server) over loopback TCP at 127.0.0.1:<port>.
 *
 * Every call sends the same requests as cmProtocolTCP (packet codes, items, value layouts as
 * TelvirelOutputStream writes them) and reads the replies, which come in the layouts that
 * TelvirelInputStream documents. Where cmProtocolIPC decodes a reply differently from
 * cmProtocolTCP, the readers here translate:
 *  - readNext skips the 8-byte value of a row item (1716670295) and of the OUT values item
 *    (1699696640), since cmProtocolIPC reads the column values / the OUT count right after it;
 *  - readInt on a long item (column descriptions) reads the 8-byte value;
 *  - inside the OUT values item, readShort aligns to 2 first (as cmProtocolTCP.bindOutParam does)
 *    and readSQLReal reads the bare E value (rows carry a 2-byte length before it);
 *  - after the result item (1917143364) the next item starts at the item's end, whatever the
 *    caller skipped past it.
 * Built by the Maven build (pom.xml, exec-maven-plugin) into target/native/libcmProtocolIPC.so.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <errno.h>
#include <unistd.h>
#include <pthread.h>
#include <sys/types.h>
#include <sys/socket.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <arpa/inet.h>

/* packet marker and item kinds */
#define PACKET  1347571540
#define K_LONG  1431064135
#define K_LONG2 1397509703
#define K_INT   1397313108
#define K_STR   1398035015
#define K_BIN   1112100441
/* requests */
#define P_EXECUTE       1162103122
#define P_PREPARE       1347568976
#define P_EXEC_PREPARED 1163412803
#define P_FETCH         1179927368
#define P_FREE          1179796805
#define P_PING          1094929998
#define P_DISCONNECT    1145652046
#define P_HANDSHAKE     1397051990
#define P_CONNECT       1129270862
#define P_XA            1480672077
#define P_PRINT         1934643796
/* reply items */
#define I_RESULT   1917143364
#define I_MESSAGE  1917670215
#define I_ERRNO    1917013343
#define I_COUNT    1683117907
#define I_ROW      1716670295
#define I_OUT      1699696640
#define I_PLAN     1717063753
#define I_ENDIAN   1665483844
#define I_BUFSIZE  1665291590
#define I_CHARSET  1666403916
#define I_XA_RET   2018657620
#define RC_OK      1917799263

#define MAX_CONN 1024

typedef struct
{
    int fd;
    int big;                /* byte order of "E" values: 1 big-endian */
    /* request being built */
    unsigned char *ob;
    long ocap, olen, limit;
    long binMark, rowsMark; /* open binary item's length; the exec request's row count */
    int building;           /* a request is being built: skip/align8 act on it */
    /* reply being read */
    unsigned char *ib;
    long icap, iend, pos, itemEnd, valStart;
    int code, kind;         /* packet code after a read, then the current item's */
    int inOut;              /* inside the OUT values item */
} Conn;

static Conn *conns[MAX_CONN];
static Conn *lastConn;
static pthread_mutex_t connsLock = PTHREAD_MUTEX_INITIALIZER;

static jclass clsIOException, clsTimestamp, clsXID, clsXid, clsABXAException;
static jmethodID ctorTimestamp, ctorXID, ctorABXAException;

static Conn *C(jint h)
{
    return (h >= 0 && h < MAX_CONN) ? conns[h] : NULL;
}

static void throwIO(JNIEnv *env, const char *msg)
{
    if (!(*env)->ExceptionCheck(env))
        (*env)->ThrowNew(env, clsIOException, msg);
}

/* ---- request buffer ---- */

static void ogrow(Conn *c, long n)
{
    if (c->olen + n <= c->ocap) return;
    long cap = c->ocap;
    while (cap < c->olen + n) cap *= 2;
    unsigned char *nb = realloc(c->ob, cap);
    if (!nb) abort();
    memset(nb + c->ocap, 0, cap - c->ocap);
    c->ob = nb;
    c->ocap = cap;
}

static void pad(Conn *c, long n)
{
    if (n <= 0) return;
    ogrow(c, n);
    memset(c->ob + c->olen, 0, n);
    c->olen += n;
}

static void oalign(Conn *c, long a) { pad(c, (a - c->olen % a) % a); }
static void p8(Conn *c, int v) { ogrow(c, 1); c->ob[c->olen++] = (unsigned char) v; }
static void p16(Conn *c, int v) { p8(c, v >> 8); p8(c, v); }
static void p32(Conn *c, int32_t v) { p16(c, (int) (v >> 16)); p16(c, v & 0xffff); }
static void p64(Conn *c, int64_t v) { p32(c, (int32_t) (v >> 32)); p32(c, (int32_t) v); }
static void p16E(Conn *c, int v) { if (c->big) p16(c, v); else { p8(c, v); p8(c, v >> 8); } }
static void p32E(Conn *c, int32_t v)
{
    if (c->big) p32(c, v);
    else { p16E(c, v & 0xffff); p16E(c, (int) ((uint32_t) v >> 16)); }
}
static void p64E(Conn *c, int64_t v)
{
    if (c->big) p64(c, v);
    else { p32E(c, (int32_t) v); p32E(c, (int32_t) ((uint64_t) v >> 32)); }
}
static void pbytes(Conn *c, const void *b, long n)
{
    if (n <= 0) return;
    ogrow(c, n);
    memcpy(c->ob + c->olen, b, n);
    c->olen += n;
}
static void put64At(Conn *c, long at, int64_t v)
{
    for (int i = 0; i < 8; i++) c->ob[at + i] = (unsigned char) ((uint64_t) v >> (56 - 8 * i));
}

static void begin(Conn *c, int code)
{
    c->olen = 0;
    c->building = 0;
    p32(c, code);
    p32(c, PACKET);
    p32(c, 0); /* packet id, sequence */
    p32(c, 0); /* body length, set on send */
}

static void item(Conn *c, int code, int kind) { oalign(c, 8); p32(c, code); p32(c, kind); }
static void longItem(Conn *c, int code, int64_t v) { item(c, code, K_LONG); p64(c, v); }
static void intItem(Conn *c, int code, int v) { item(c, code, K_INT); p32(c, v); oalign(c, 8); }
static void strItem(Conn *c, int code, const void *s, long n)
{
    item(c, code, K_STR);
    p64(c, n);
    pbytes(c, s, n);
    oalign(c, 8);
}

/* ---- socket ---- */

static int sendAll(int fd, const unsigned char *p, long n)
{
    while (n > 0)
    {
        ssize_t k = send(fd, p, n, MSG_NOSIGNAL);
        if (k < 0 && errno == EINTR) continue;
        if (k <= 0) return -1;
        p += k;
        n -= k;
    }
    return 0;
}

static int recvAll(int fd, unsigned char *p, long n)
{
    while (n > 0)
    {
        ssize_t k = recv(fd, p, n, 0);
        if (k < 0 && errno == EINTR) continue;
        if (k == 0) errno = ECONNRESET;
        if (k <= 0) return -1;
        p += k;
        n -= k;
    }
    return 0;
}

static int be32(const unsigned char *b)
{
    return (int) (((uint32_t) b[0] << 24) | ((uint32_t) b[1] << 16) | ((uint32_t) b[2] << 8) | b[3]);
}

static int sendPacket(Conn *c)
{
    oalign(c, 8);
    long len = c->olen - 16;
    c->ob[12] = (unsigned char) (len >> 24);
    c->ob[13] = (unsigned char) (len >> 16);
    c->ob[14] = (unsigned char) (len >> 8);
    c->ob[15] = (unsigned char) len;
    c->building = 0;
    return c->fd < 0 ? -1 : sendAll(c->fd, c->ob, c->olen);
}

/* Reads one whole reply packet; getProtocol then gives its code. */
static int readPacket(Conn *c)
{
    unsigned char h[16];
    if (c->fd < 0 || recvAll(c->fd, h, 16) < 0) return -1;
    long len = (long) (uint32_t) be32(h + 12);
    if (c->icap < 16 + len)
    {
        unsigned char *nb = realloc(c->ib, 16 + len);
        if (!nb) return -1;
        c->ib = nb;
        c->icap = 16 + len;
    }
    memcpy(c->ib, h, 16);
    if (recvAll(c->fd, c->ib + 16, len) < 0) return -1;
    c->iend = 16 + len;
    c->pos = c->itemEnd = 16;
    c->valStart = -1;
    c->code = be32(h);
    c->kind = 0;
    c->inOut = 0;
    return 0;
}

/* Sends the request and reads its reply, which must carry the same code. Throws on failure. */
static int exchange(JNIEnv *env, Conn *c)
{
    int code = be32(c->ob);
    char msg[160];
    if (sendPacket(c) < 0 || readPacket(c) < 0)
    {
        snprintf(msg, sizeof msg, "IPC connection I/O error: %s", strerror(errno));
        throwIO(env, msg);
        return -1;
    }
    if (c->code != code)
    {
        snprintf(msg, sizeof msg, "invalid protocol %d in reply to %d", c->code, code);
        throwIO(env, msg);
        return -1;
    }
    return 0;
}

/* ---- reply reading ---- */

static int has(Conn *c, long n)
{
    if (c->pos >= 16 && c->pos + n <= c->iend) return 1;
    c->pos = c->iend;
    return 0;
}

static int g8(Conn *c) { return has(c, 1) ? (signed char) c->ib[c->pos++] : 0; }
static int16_t g16(Conn *c)
{
    if (!has(c, 2)) return 0;
    int16_t v = (int16_t) ((c->ib[c->pos] << 8) | c->ib[c->pos + 1]);
    c->pos += 2;
    return v;
}
static int32_t g32(Conn *c)
{
    if (!has(c, 4)) return 0;
    int32_t v = be32(c->ib + c->pos);
    c->pos += 4;
    return v;
}
static int64_t g64(Conn *c)
{
    int64_t hi = g32(c);
    return (int64_t) ((uint64_t) hi << 32 | (uint32_t) g32(c));
}
static int16_t g16E(Conn *c)
{
    uint16_t v = (uint16_t) g16(c);
    return (int16_t) (c->big ? v : (uint16_t) ((v << 8) | (v >> 8)));
}
static int32_t g32E(Conn *c)
{
    if (c->big) return g32(c);
    uint32_t lo = (uint16_t) g16E(c);
    uint32_t hi = (uint16_t) g16E(c);
    return (int32_t) (hi << 16 | lo);
}
static int64_t g64E(Conn *c)
{
    if (c->big) return g64(c);
    uint64_t lo = (uint32_t) g32E(c);
    uint64_t hi = (uint32_t) g32E(c);
    return (int64_t) (hi << 32 | lo);
}
static void ialign(Conn *c, long a) { c->pos = (c->pos + a - 1) / a * a; }

/* Moves to the next item, as TelvirelInputStream.readNext, plus the translations listed above. */
static int nextItem(Conn *c)
{
    long p = c->code == I_RESULT ? c->itemEnd : (c->pos > c->itemEnd ? c->pos : c->itemEnd);
    c->pos = (p + 7) & ~7L;
    c->inOut = 0;
    if (c->pos < 16 || c->pos + 8 > c->iend) return 0;
    c->code = g32(c);
    c->kind = g32(c);
    c->valStart = c->pos;
    c->itemEnd = c->pos + 8;
    if ((c->kind == K_STR || c->kind == K_BIN) && c->pos + 8 <= c->iend)
    {
        int64_t n = g64(c);
        c->pos = c->valStart;
        c->itemEnd = (c->valStart + 8 + (long) n + 7) & ~7L;
    }
    if (c->code == I_ROW || c->code == I_OUT) c->pos += 8;
    c->inOut = c->code == I_OUT;
    return 1;
}

/* An 8-byte length and the bytes, as a new byte array; trailing NULs dropped if nts. */
static jbyteArray gstr(JNIEnv *env, Conn *c, int nts)
{
    long n = (long) g64(c);
    if (n < 0 || !has(c, n)) n = 0;
    long m = n;
    if (nts) while (m > 0 && c->ib[c->pos + m - 1] == 0) m--;
    jbyteArray a = (*env)->NewByteArray(env, (jsize) m);
    if (a) (*env)->SetByteArrayRegion(env, a, 0, (jsize) m, (const jbyte *) c->ib + c->pos);
    c->pos += n;
    return a;
}

static jbyteArray gbytes(JNIEnv *env, Conn *c, long n)
{
    if (n < 0 || !has(c, n)) n = 0;
    jbyteArray a = (*env)->NewByteArray(env, (jsize) n);
    if (a) (*env)->SetByteArrayRegion(env, a, 0, (jsize) n, (const jbyte *) c->ib + c->pos);
    c->pos += n;
    return a;
}

/*
 * Walks the rest of a reply for its result: 0 when it is ok, else throws IOException with the
 * reply's message text. *count gets a count item if one came.
 */
static int checkResult(JNIEnv *env, Conn *c, int *count)
{
    int rc = 0, got = 0;
    char msg[1024] = "";
    while (nextItem(c))
    {
        if (c->code == I_RESULT)
        {
            rc = g32(c);
            got = 1;
        }
        else if (c->code == I_COUNT && count)
            *count = (int) g64(c);
        else if (c->code == I_MESSAGE)
        {
            long n = (long) g64(c), used = (long) strlen(msg);
            if (n < 0 || !has(c, n)) n = 0;
            long k = n < (long) sizeof msg - 1 - used ? n : (long) sizeof msg - 1 - used;
            memcpy(msg + used, c->ib + c->pos, k);
            msg[used + k] = 0;
            c->pos += n;
        }
        else if (count && c->code != 1682132558)
        {
            throwIO(env, "This isn't update statement");
            return -1;
        }
    }
    if (got && rc == RC_OK) return 0;
    throwIO(env, msg[0] ? msg : "no result from server");
    return -1;
}

static void freeConn(Conn *c)
{
    if (c->fd >= 0) close(c->fd);
    free(c->ob);
    free(c->ib);
    free(c);
}

/* ---- JNI ---- */

#define JF(ret, name) JNIEXPORT ret JNICALL Java_Telvirel_jdbc_driver_cmProtocolIPC_##name
#define CONN_OR(v) Conn *c = C(h); if (!c) return v

static jclass globalClass(JNIEnv *env, const char *name)
{
    jclass k = (*env)->FindClass(env, name);
    return k ? (*env)->NewGlobalRef(env, k) : NULL;
}

JF(void, init)(JNIEnv *env, jclass cls)
{
    (void) cls;
    clsIOException = globalClass(env, "java/io/IOException");
    clsTimestamp = globalClass(env, "java/sql/Timestamp");
    clsXID = globalClass(env, "Telvirel/jdbc/driver/XID");
    clsXid = globalClass(env, "javax/transaction/xa/Xid");
    clsABXAException = globalClass(env, "Telvirel/jdbc/driver/ABXAException");
    if (!clsIOException || !clsTimestamp || !clsXID || !clsXid || !clsABXAException) return;
    ctorTimestamp = (*env)->GetMethodID(env, clsTimestamp, "<init>", "(IIIIIII)V");
    ctorXID = (*env)->GetMethodID(env, clsXID, "<init>", "(J[B[BI)V");
    ctorABXAException = (*env)->GetMethodID(env, clsABXAException, "<init>", "(I)V");
}

/* Socket, one-byte pingIDC, handshake and login as cmProtocolTCP does them, database "mydb". */
JF(jint, connect)(JNIEnv *env, jobject self, jstring user, jstring passwd, jint port)
{
    char msg[256];
    Conn *c = calloc(1, sizeof *c);
    if (!c) { throwIO(env, "out of memory"); return 0; }
    c->fd = -1;
    c->ocap = c->icap = 65536;
    c->limit = 65536;
    c->ob = calloc(1, c->ocap);
    c->ib = calloc(1, c->icap);
    struct sockaddr_in a;
    memset(&a, 0, sizeof a);
    a.sin_family = AF_INET;
    a.sin_port = htons((uint16_t) port);
    a.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    unsigned char one = 1;
    c->fd = socket(AF_INET, SOCK_STREAM, 0);
    if (c->fd < 0 || port <= 0 || port > 65535 || connect(c->fd, (struct sockaddr *) &a, sizeof a) < 0
        || sendAll(c->fd, &one, 1) < 0 || recvAll(c->fd, &one, 1) < 0)
    {
        snprintf(msg, sizeof msg, "Cannot make IPC connect to 127.0.0.1:%d: %s", (int) port, strerror(errno));
        freeConn(c);
        throwIO(env, msg);
        return 0;
    }
    int on = 1;
    setsockopt(c->fd, IPPROTO_TCP, TCP_NODELAY, &on, sizeof on);

    begin(c, P_HANDSHAKE);
    if (exchange(env, c) < 0 || checkResult(env, c, NULL) < 0)
    {
        freeConn(c);
        return 0;
    }

    const char *u = (*env)->GetStringUTFChars(env, user, NULL);
    const char *p = (*env)->GetStringUTFChars(env, passwd, NULL);
    if (!u || !p)
    {
        freeConn(c);
        return 0;
    }
    begin(c, P_CONNECT);
    item(c, 1666598226, K_LONG); /* version 4.5.1 */
    p16(c, 4);
    p16(c, 5);
    p32(c, 1);
    strItem(c, 1665354825, "JDBC", 4);
    strItem(c, 1665417806, "mydb", 4);
    strItem(c, 1666536274, u, (long) strlen(u));
    strItem(c, 1666209604, p, (long) strlen(p));
    longItem(c, 1666469204, 0);
    (*env)->ReleaseStringUTFChars(env, user, u);
    (*env)->ReleaseStringUTFChars(env, passwd, p);
    if (exchange(env, c) < 0)
    {
        freeConn(c);
        return 0;
    }
    /* byte order, buffer size and charset come before the result item */
    long start = c->pos;
    while (nextItem(c))
    {
        if (c->code == I_ENDIAN)
            c->big = g64(c) == 1;
        else if (c->code == I_BUFSIZE)
        {
            int64_t n = g64(c);
            if (n > c->limit && n < (1L << 30)) c->limit = (long) n;
        }
        else if (c->code == I_CHARSET)
        {
            jbyteArray cs = gstr(env, c, 1);
            jclass k = (*env)->GetObjectClass(env, self);
            jfieldID f = (*env)->GetFieldID(env, k, "charSetStr", "Ljava/lang/String;");
            if (cs && f)
            {
                jsize n = (*env)->GetArrayLength(env, cs);
                char name[64];
                if (n > 63) n = 63;
                (*env)->GetByteArrayRegion(env, cs, 0, n, (jbyte *) name);
                name[n] = 0;
                (*env)->SetObjectField(env, self, f, (*env)->NewStringUTF(env, name));
            }
            (*env)->ExceptionClear(env);
        }
    }
    c->pos = c->itemEnd = start;
    c->code = P_CONNECT;
    if (checkResult(env, c, NULL) < 0)
    {
        freeConn(c);
        return 0;
    }

    pthread_mutex_lock(&connsLock);
    int h = -1;
    for (int i = 0; i < MAX_CONN; i++)
        if (!conns[i]) { conns[i] = c; h = i; break; }
    pthread_mutex_unlock(&connsLock);
    if (h < 0)
    {
        freeConn(c);
        throwIO(env, "too many IPC connections");
        return 0;
    }
    return h;
}

JF(void, disconnect)(JNIEnv *env, jobject self, jint h)
{
    (void) env; (void) self;
    pthread_mutex_lock(&connsLock);
    Conn *c = C(h);
    if (c) conns[h] = NULL;
    if (c == lastConn) lastConn = NULL;
    pthread_mutex_unlock(&connsLock);
    if (!c) return;
    begin(c, P_DISCONNECT);
    sendPacket(c); /* no reply */
    freeConn(c);
}

JF(jboolean, isClosed)(JNIEnv *env, jobject self, jint h)
{
    (void) env; (void) self;
    CONN_OR(JNI_TRUE);
    begin(c, P_PING);
    if (sendPacket(c) < 0 || readPacket(c) < 0) return JNI_TRUE;
    return c->code == P_PING ? JNI_FALSE : JNI_TRUE;
}

JF(jint, execDirect)(JNIEnv *env, jobject self, jint h, jbyteArray sql, jint len)
{
    (void) self; (void) len; /* the caller passes 0: the array's own length is used */
    Conn *c = C(h);
    if (!c) { throwIO(env, "not connected"); return 0; }
    jsize n = (*env)->GetArrayLength(env, sql);
    jbyte *s = (*env)->GetByteArrayElements(env, sql, NULL);
    begin(c, P_EXECUTE);
    strItem(c, 1683180884, s, n);
    longItem(c, 1683179844, 0);
    (*env)->ReleaseByteArrayElements(env, sql, s, JNI_ABORT);
    int count = 0;
    if (exchange(env, c) < 0 || checkResult(env, c, &count) < 0) return 0;
    return count;
}

/* Sends the statement with its id and fetch size; afterExec walks the reply. */
JF(jint, execSQL)(JNIEnv *env, jobject self, jint h, jbyteArray sql, jint id, jint fetchSize)
{
    (void) self;
    Conn *c = C(h);
    if (!c) { throwIO(env, "not connected"); return -1; }
    jsize n = (*env)->GetArrayLength(env, sql);
    jbyte *s = (*env)->GetByteArrayElements(env, sql, NULL);
    begin(c, P_EXECUTE);
    strItem(c, 1683180884, s, n);
    longItem(c, 1683179844, id);
    longItem(c, 1716672339, fetchSize);
    (*env)->ReleaseByteArrayElements(env, sql, s, JNI_ABORT);
    return exchange(env, c);
}

JF(jint, setPrepareStatement)(JNIEnv *env, jobject self, jint h, jbyteArray sql, jint id)
{
    (void) self;
    Conn *c = C(h);
    if (!c) { throwIO(env, "not connected"); return -1; }
    jsize n = (*env)->GetArrayLength(env, sql);
    jbyte *s = (*env)->GetByteArrayElements(env, sql, NULL);
    begin(c, P_PREPARE);
    strItem(c, 1884507476, s, n);
    longItem(c, 1884506436, id);
    (*env)->ReleaseByteArrayElements(env, sql, s, JNI_ABORT);
    return exchange(env, c);
}

/* Starts an execute request; the row count is filled in by writeRowsBacket. Returns the free size. */
JF(jint, execPrepareStatement)(JNIEnv *env, jobject self, jint h, jint id, jint rowToFetch)
{
    (void) self;
    Conn *c = C(h);
    if (!c) { throwIO(env, "not connected"); return -1; }
    begin(c, P_EXEC_PREPARED);
    longItem(c, 1699957060, id);
    if (rowToFetch >= 0) longItem(c, 1716672339, rowToFetch);
    item(c, 1699895123, K_LONG);
    c->rowsMark = c->olen;
    p64(c, 0);
    c->building = 1;
    lastConn = c;
    return (jint) (c->limit - c->olen);
}

JF(jint, beginBINARY)(JNIEnv *env, jobject self, jint h, jint code)
{
    (void) self;
    Conn *c = C(h);
    if (!c) { throwIO(env, "not connected"); return -1; }
    item(c, code, K_BIN);
    c->binMark = c->olen;
    p64(c, 0);
    return (jint) (c->limit - c->olen);
}

JF(jint, endBINARY)(JNIEnv *env, jobject self, jint h, jint code)
{
    (void) self; (void) code;
    Conn *c = C(h);
    if (!c) { throwIO(env, "not connected"); return -1; }
    put64At(c, c->binMark, c->olen - c->binMark - 8);
    oalign(c, 8);
    return (jint) (c->limit - c->olen);
}

JF(void, writeRowsBacket)(JNIEnv *env, jobject self, jint h, jint rows)
{
    (void) self;
    Conn *c = C(h);
    if (!c) { throwIO(env, "not connected"); return; }
    put64At(c, c->rowsMark, rows);
}

/* Sends the request being built and reads its reply; below 0 on failure. */
JF(jint, flush)(JNIEnv *env, jobject self, jint h)
{
    (void) env; (void) self;
    CONN_OR(-1);
    int code = be32(c->ob);
    if (sendPacket(c) < 0 || readPacket(c) < 0 || c->code != code) return -1;
    return 0;
}

JF(jint, execFetch)(JNIEnv *env, jobject self, jint h, jint id, jint fetchSize)
{
    (void) self;
    Conn *c = C(h);
    if (!c) { throwIO(env, "not connected"); return -1; }
    begin(c, P_FETCH);
    longItem(c, 1716734276, id);
    longItem(c, 1716672339, fetchSize);
    if (sendPacket(c) < 0)
    {
        throwIO(env, "IPC connection I/O error");
        return -1;
    }
    return fetchSize;
}

JF(jint, readFetch)(JNIEnv *env, jobject self, jint h)
{
    (void) self;
    Conn *c = C(h);
    if (!c || readPacket(c) < 0)
    {
        throwIO(env, "IPC connection I/O error");
        return -1;
    }
    if (c->code != P_FETCH)
    {
        throwIO(env, "invalid protocol in reply to fetch");
        return -1;
    }
    return 0;
}

/* Frees statement id: how is the item code (1799571780 or 1799637316). */
JF(jint, close)(JNIEnv *env, jobject self, jint h, jint id, jint how)
{
    (void) self;
    CONN_OR(0);
    if (id < 0) return 0;
    begin(c, P_FREE);
    longItem(c, how, id);
    if (exchange(env, c) < 0 || checkResult(env, c, NULL) < 0) return -1;
    return 0;
}

JF(void, sendAckOfPRINT)(JNIEnv *env, jobject self, jint h)
{
    (void) self;
    Conn *c = C(h);
    if (!c) { throwIO(env, "not connected"); return; }
    begin(c, P_PRINT);
    if (sendPacket(c) < 0 || readPacket(c) < 0) throwIO(env, "IPC connection I/O error");
}

static void writeXA(Conn *c, int func)
{
    begin(c, P_XA);
    intItem(c, 2017872196, func);
}

/* One XA function as cmProtocolTCP.processXid sends it; the reply's 2018657620 value or 0. */
JF(jint, doXID)(JNIEnv *env, jobject self, jint h, jint func, jint rmid, jlong flags, jint formatId,
                jbyteArray gtrid, jbyteArray btrid)
{
    (void) self;
    Conn *c = C(h);
    if (!c) { throwIO(env, "not connected"); return 0; }
    writeXA(c, func);
    if (gtrid)
    {
        jsize gl = (*env)->GetArrayLength(env, gtrid);
        jsize bl = btrid ? (*env)->GetArrayLength(env, btrid) : 0;
        item(c, 2019050566, K_LONG2); p64(c, formatId);
        item(c, 2019050567, K_LONG2); p64(c, gl);
        item(c, 2019050562, K_LONG2); p64(c, bl);
        item(c, 2019050564, K_BIN); p64(c, gl + bl);
        ogrow(c, gl + bl);
        (*env)->GetByteArrayRegion(env, gtrid, 0, gl, (jbyte *) c->ob + c->olen);
        c->olen += gl;
        if (btrid) (*env)->GetByteArrayRegion(env, btrid, 0, bl, (jbyte *) c->ob + c->olen);
        c->olen += bl;
        oalign(c, 8);
    }
    intItem(c, 2018658628, rmid);
    item(c, 2017872967, K_LONG2);
    p64(c, flags);
    if (exchange(env, c) < 0) return 0;
    if (!nextItem(c)) return 0;
    if (c->code == I_RESULT)
    {
        c->pos = c->itemEnd = 16;
        c->code = P_XA;
        checkResult(env, c, NULL);
        return 0;
    }
    return c->code == I_XA_RET ? g32E(c) : 0;
}

/* XA recover as cmProtocolTCP.processXArecover: the XIDs, filled from the last index down. */
JF(jobjectArray, processXArecover)(JNIEnv *env, jobject self, jint h, jint rmid, jlong flags, jint bufSize)
{
    (void) self;
    Conn *c = C(h);
    if (!c) { throwIO(env, "not connected"); return NULL; }
    writeXA(c, 2);
    intItem(c, 2018658628, rmid);
    item(c, 2017676884, K_LONG2); p64(c, bufSize);
    item(c, 2017872967, K_LONG2); p64(c, flags);
    if (exchange(env, c) < 0) return NULL;
    if (!nextItem(c) || c->code != I_XA_RET)
    {
        c->pos = c->itemEnd = 16;
        c->code = P_XA;
        if (checkResult(env, c, NULL) == 0) throwIO(env, "no XA recover result");
        return NULL;
    }
    int n = g32(c);
    if (n < 0)
    {
        jthrowable t = (*env)->NewObject(env, clsABXAException, ctorABXAException, n);
        if (t) (*env)->Throw(env, t);
        return NULL;
    }
    g32(c); /* xa flag, not used */
    jobjectArray r = (*env)->NewObjectArray(env, n, clsXid, NULL);
    for (int i = n; r && i > 0; --i)
    {
        int t1 = g32(c); g32(c);
        int64_t fmt = g64(c);
        int t2 = g32(c); g32(c);
        long gl = (long) g64(c);
        int t3 = g32(c); g32(c);
        long bl = (long) g64(c);
        int t4 = g32(c);
        c->pos += 12;
        if (t1 != 2019050566 || t2 != 2019050567 || t3 != 2019050562 || t4 != 2019050564
            || gl < 0 || gl > 64 || bl < 0 || bl > 64)
        {
            throwIO(env, "bad XID in XA recover reply");
            return NULL;
        }
        jbyteArray g = gbytes(env, c, gl);
        jbyteArray b = gbytes(env, c, bl);
        jobject x = (*env)->NewObject(env, clsXID, ctorXID, (jlong) fmt, g, b, 0);
        if (!x) return NULL;
        (*env)->SetObjectArrayElement(env, r, i - 1, x);
        (*env)->DeleteLocalRef(env, g);
        (*env)->DeleteLocalRef(env, b);
        (*env)->DeleteLocalRef(env, x);
    }
    return r;
}

/* ---- readers ---- */

JF(jboolean, readNext)(JNIEnv *env, jobject self, jint h)
{
    (void) env; (void) self;
    CONN_OR(JNI_FALSE);
    return nextItem(c) ? JNI_TRUE : JNI_FALSE;
}

JF(jint, getProtocol)(JNIEnv *env, jobject self, jint h)
{
    (void) self;
    Conn *c = C(h);
    if (!c) { throwIO(env, "not connected"); return 0; }
    return c->code;
}

JF(jint, readByte)(JNIEnv *env, jobject self, jint h) { (void) env; (void) self; CONN_OR(0); return g8(c); }

JF(void, readBytes)(JNIEnv *env, jobject self, jint h, jbyteArray b, jint len)
{
    (void) self;
    CONN_OR();
    if (len <= 0 || !has(c, len)) return;
    (*env)->SetByteArrayRegion(env, b, 0, len, (const jbyte *) c->ib + c->pos);
    c->pos += len;
}

JF(jshort, readShort)(JNIEnv *env, jobject self, jint h)
{
    (void) env; (void) self;
    CONN_OR(0);
    if (c->inOut) ialign(c, 2); /* OUT entries start on an even offset */
    return g16(c);
}

JF(jshort, readShortE)(JNIEnv *env, jobject self, jint h) { (void) env; (void) self; CONN_OR(0); return g16E(c); }

/* A long item's value when read at its start (column descriptions), else 4 bytes. */
JF(jint, readInt)(JNIEnv *env, jobject self, jint h)
{
    (void) env; (void) self;
    CONN_OR(0);
    if (c->pos == c->valStart && (c->kind == K_LONG || c->kind == K_LONG2)) return (jint) g64(c);
    return g32(c);
}

JF(jint, readIntE)(JNIEnv *env, jobject self, jint h) { (void) env; (void) self; CONN_OR(0); return g32E(c); }
JF(jlong, readLong)(JNIEnv *env, jobject self, jint h) { (void) env; (void) self; CONN_OR(0); return g64(c); }
JF(jlong, readLongE)(JNIEnv *env, jobject self, jint h) { (void) env; (void) self; CONN_OR(0); return g64E(c); }

JF(jshort, readSQLShort)(JNIEnv *env, jobject self, jint h)
{
    (void) env; (void) self;
    CONN_OR(INT16_MIN);
    return g16(c) == 0 ? INT16_MIN : g16E(c);
}

JF(jint, readSQLInteger)(JNIEnv *env, jobject self, jint h)
{
    (void) env; (void) self;
    CONN_OR(INT32_MIN);
    return g16(c) == 0 ? INT32_MIN : g32E(c);
}

JF(jlong, readSQLLong)(JNIEnv *env, jobject self, jint h)
{
    (void) env; (void) self;
    CONN_OR(INT64_MIN);
    return g16(c) == 0 ? INT64_MIN : g64E(c);
}

static float bitsToFloat(int32_t v) { float f; memcpy(&f, &v, 4); return f; }
static double bitsToDouble(int64_t v) { double d; memcpy(&d, &v, 8); return d; }

/* OUT values carry the bare E value, rows a 2-byte length (0 for NULL, given as NaN) first. */
JF(jfloat, readSQLReal)(JNIEnv *env, jobject self, jint h)
{
    (void) env; (void) self;
    CONN_OR(0);
    if (!c->inOut && g16(c) == 0) return bitsToFloat(0x7fc00000);
    return bitsToFloat(g32E(c));
}

JF(jdouble, readSQLDouble)(JNIEnv *env, jobject self, jint h)
{
    (void) env; (void) self;
    CONN_OR(0);
    if (g16(c) == 0) return bitsToDouble(0x7ff8000000000000LL);
    return bitsToDouble(g64E(c));
}

JF(jdouble, readSQLTimeInterval)(JNIEnv *env, jobject self, jint h)
{
    (void) env; (void) self;
    CONN_OR(0);
    return bitsToDouble(g64E(c));
}

/* 2-byte total (0: NULL), 2-byte E length, the bytes, padding to even. */
static jbyteArray shortPrefixed(JNIEnv *env, Conn *c)
{
    if (g16(c) == 0) return NULL;
    jbyteArray a = gbytes(env, c, (uint16_t) g16E(c));
    ialign(c, 2);
    return a;
}

JF(jbyteArray, readSQLChar)(JNIEnv *env, jobject self, jint h) { (void) self; CONN_OR(NULL); return shortPrefixed(env, c); }

JF(jbyteArray, readSQL_1BYTES)(JNIEnv *env, jobject self, jint h, jint len)
{
    (void) self; (void) len;
    CONN_OR(NULL);
    return shortPrefixed(env, c);
}

/* 2-byte total (0: NULL), 4-byte E length, the bytes, padding to even. */
JF(jbyteArray, readSQL_1BINARY)(JNIEnv *env, jobject self, jint h, jint len)
{
    (void) self; (void) len;
    CONN_OR(NULL);
    if (g16(c) == 0) return NULL;
    jbyteArray a = gbytes(env, c, g32E(c));
    ialign(c, 2);
    return a;
}

/* 2-byte length (bytes + 1), nibble count (0xFF: NULL), the bytes, padding to even. */
JF(jbyteArray, readSQL_1NIBBLE)(JNIEnv *env, jobject self, jint h, jint len)
{
    (void) self; (void) len;
    CONN_OR(NULL);
    int size = (uint16_t) g16(c);
    int isNull = (g8(c) & 0xff) == 0xff;
    jbyteArray a = gbytes(env, c, size - 1);
    ialign(c, 2);
    return isNull ? NULL : a;
}

JF(jobject, readSQL_1NULL)(JNIEnv *env, jobject self, jint h)
{
    (void) env; (void) self;
    CONN_OR(NULL);
    c->pos += 2;
    return NULL;
}

/* The length byte n (0: NULL) and the n bytes after it, length byte included. */
JF(jbyteArray, readSQLNumber)(JNIEnv *env, jobject self, jint h)
{
    (void) self;
    CONN_OR(NULL);
    int n = g8(c) & 0xff;
    if (n == 0) return NULL;
    c->pos--;
    return gbytes(env, c, n + 1);
}

/* 4-byte aligned year E16 (-32768: NULL), month/day/hour E16, minute/second/micro E32. */
JF(jobject, readSQLTimestamp)(JNIEnv *env, jobject self, jint h)
{
    (void) self;
    CONN_OR(NULL);
    ialign(c, 4);
    int year = g16E(c);
    int mdh = (uint16_t) g16E(c);
    uint32_t msm = (uint32_t) g32E(c);
    if (year == -32768) return NULL;
    return (*env)->NewObject(env, clsTimestamp, ctorTimestamp, year - 1900, ((mdh >> 10) & 0xf) - 1,
                             (mdh >> 5) & 0x1f, mdh & 0x1f, (int) (msm >> 26) & 0x3f,
                             (int) (msm >> 20) & 0x3f, (int) (msm & 0xfffff) * 1000);
}

/* An 8-byte length and the bytes; the explain plan's closing NUL is dropped. */
JF(jbyteArray, readSTRNG)(JNIEnv *env, jobject self, jint h)
{
    (void) self;
    CONN_OR(NULL);
    return gstr(env, c, c->code == I_PLAN);
}

JF(void, skip)(JNIEnv *env, jobject self, jint h, jint n)
{
    (void) env; (void) self;
    CONN_OR();
    if (c->building) pad(c, n);
    else c->pos += n;
}

JF(void, align8)(JNIEnv *env, jobject self, jint h)
{
    (void) env; (void) self;
    CONN_OR();
    if (c->building) oalign(c, 8);
    else ialign(c, 8);
}

JF(void, dump)(JNIEnv *env, jobject self, jint h, jint index)
{
    (void) env; (void) self;
    CONN_OR();
    fprintf(stderr, "cmProtocolIPC dump %d: pos %ld of %ld\n", (int) index, c->pos, c->iend);
    for (long i = 0; i < c->iend; i++)
        fprintf(stderr, "%02X%s", c->ib[i], (i & 31) == 31 ? "\n" : ((i & 3) == 3 ? " " : ""));
    fprintf(stderr, "\n");
}

/* ---- writers, in TelvirelOutputStream's layouts ---- */

JF(void, write)(JNIEnv *env, jobject self, jbyteArray b)
{
    (void) self;
    Conn *c = lastConn;
    if (!c || !b) return;
    jsize n = (*env)->GetArrayLength(env, b);
    ogrow(c, n);
    (*env)->GetByteArrayRegion(env, b, 0, n, (jbyte *) c->ob + c->olen);
    c->olen += n;
}

JF(void, writeByte)(JNIEnv *env, jobject self, jint h, jbyte v) { (void) env; (void) self; CONN_OR(); p8(c, v); }
JF(void, writeShort)(JNIEnv *env, jobject self, jint h, jshort v) { (void) env; (void) self; CONN_OR(); p16(c, v); }
JF(void, writeShortE)(JNIEnv *env, jobject self, jint h, jshort v) { (void) env; (void) self; CONN_OR(); p16E(c, v); }
JF(void, writeInt)(JNIEnv *env, jobject self, jint h, jint v) { (void) env; (void) self; CONN_OR(); p32(c, v); }
JF(void, writeIntE)(JNIEnv *env, jobject self, jint h, jint v) { (void) env; (void) self; CONN_OR(); p32E(c, v); }
JF(void, writeLong)(JNIEnv *env, jobject self, jint h, jlong v) { (void) env; (void) self; CONN_OR(); p64(c, v); }
JF(void, writeLongE)(JNIEnv *env, jobject self, jint h, jlong v) { (void) env; (void) self; CONN_OR(); p64E(c, v); }
JF(void, writeSQL_1NULL)(JNIEnv *env, jobject self, jint h) { (void) env; (void) self; CONN_OR(); p16(c, 0); }

JF(void, writeSQLShort)(JNIEnv *env, jobject self, jint h, jshort v)
{
    (void) env; (void) self;
    CONN_OR();
    p16(c, 2);
    p16E(c, v);
}

JF(void, writeSQLInt)(JNIEnv *env, jobject self, jint h, jint v)
{
    (void) env; (void) self;
    CONN_OR();
    p16(c, 4);
    p32E(c, v);
}

JF(void, writeSQLLong)(JNIEnv *env, jobject self, jint h, jlong v)
{
    (void) env; (void) self;
    CONN_OR();
    p16(c, 8);
    p64E(c, v);
}

static void putArray(JNIEnv *env, Conn *c, jbyteArray b, jsize n)
{
    ogrow(c, n);
    (*env)->GetByteArrayRegion(env, b, 0, n, (jbyte *) c->ob + c->olen);
    c->olen += n;
}

/* writeSQL_CHAR and writeSQL_BYTES: 2-byte total, 2-byte E length, the bytes, padding to even. */
static void writeShortPrefixed(JNIEnv *env, Conn *c, jbyteArray b)
{
    if (!b)
    {
        p16(c, 2);
        p16(c, 0);
        return;
    }
    jsize n = (*env)->GetArrayLength(env, b);
    p16(c, n + 2);
    p16E(c, n);
    putArray(env, c, b, n);
    oalign(c, 2);
}

JF(void, writeSQL_1CHAR)(JNIEnv *env, jobject self, jint h, jbyteArray b) { (void) self; CONN_OR(); writeShortPrefixed(env, c, b); }

JF(void, writeSQL_1BYTES)(JNIEnv *env, jobject self, jint h, jbyteArray b)
{
    (void) self;
    CONN_OR();
    writeShortPrefixed(env, c, b);
    oalign(c, 2);
}

JF(void, writeSQL_1BINARY)(JNIEnv *env, jobject self, jint h, jbyteArray b)
{
    (void) self;
    CONN_OR();
    if (!b)
    {
        p16(c, 4);
        p32(c, 0);
        return;
    }
    jsize n = (*env)->GetArrayLength(env, b);
    p16(c, n + 4);
    p32E(c, n);
    putArray(env, c, b, n);
    oalign(c, 2);
}

JF(void, writeSQL_1NIBBLE)(JNIEnv *env, jobject self, jint h, jbyteArray b)
{
    (void) self;
    CONN_OR();
    if (!b)
    {
        p8(c, 0);
        p8(c, 1);
        p8(c, 0xff);
    }
    else
    {
        jsize n = (*env)->GetArrayLength(env, b);
        p16(c, n + 1);
        p8(c, n << 1);
        putArray(env, c, b, n);
    }
    oalign(c, 2);
}

/* TelvirelOutputStream.writeTimestamp's layout: even offset, 0, 8, year, month/day/hour, min/sec/micro. */
JF(void, writeSQLTimestamp)(JNIEnv *env, jobject self, jint h, jshort year, jshort mon, jshort day, jshort hour,
                            jshort min, jshort sec, jint micro)
{
    (void) env; (void) self;
    CONN_OR();
    oalign(c, 2);
    p8(c, 0);
    p8(c, 8);
    p16E(c, year);
    p16E(c, (mon << 10) | (day << 5) | hour);
    p32E(c, (int32_t) (((uint32_t) min << 26) | ((uint32_t) sec << 20) | (uint32_t) micro));
}
