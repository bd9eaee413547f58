/* Stand-in for the MSP430FR6047 meter board behind hidapi, for running the program without hardware. */
#include <errno.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <wchar.h>

struct hid_device_info {
    char *path;
    unsigned short vendor_id, product_id;
    wchar_t *serial_number;
    unsigned short release_number;
    wchar_t *manufacturer_string, *product_string;
    unsigned short usage_page, usage;
    int interface_number;
    struct hid_device_info *next;
};
typedef struct { int iface; } hid_device;

#define F2 0xA2   /* slot for F2 (kHz), which travels in the upper half of 0x9B */
#define QN 2048
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cv = PTHREAD_COND_INITIALIZER;
static unsigned char q[QN][64];   /* input reports waiting on interface 0, readable from at[] on */
static double at[QN];
static int qh, qt, open0, streaming, started, a0, calRanges, calStatus, calSet;
static float calMax, cal[16][3];  /* per range: alphaMin, slope, offset */
/* settings by command: cfg as written, act as applied by the last valid 0x96 */
static double act[F2 + 1], cfg[F2 + 1] = {[0x80] = 44, [0x81] = 16, [0x82] = 1000, [0x83] = 500,
    [0x84] = 26, [0x85] = 12500, [0x86] = 8000, [0x88] = 3600, [0x89] = 20, [0x8C] = 40,
    [0x9B] = 1000, [F2] = 1000};
/* payload width of 0x80..0xA1 as USSHidInterface.getConfigPayloadSize gives it (F = float) */
static const char W[] = "22222F2221442444444441112224224412";

static double now(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

static void put(const unsigned char *f, int n) {   /* queues one report [3F n frame checksum] */
    unsigned char *r = q[qt];
    int s = 0, i;
    if ((qt + 1) % QN == qh) return;
    memset(r, 0, 64);
    r[0] = 0x3F;
    r[1] = n + 2;
    for (i = 0; i < n; i++) s += (r[2 + i] = f[i]);
    r[2 + n] = s & 0xFF;
    r[3 + n] = s >> 8 & 0xFF;
    at[qt] = now() + 0.002;   /* the board answers a USB poll or two later */
    qt = (qt + 1) % QN;
    pthread_cond_broadcast(&cv);
}

static void putf(int cmd, float v) {   /* [04 cmd 01 float, least significant byte first] */
    unsigned char f[7] = {4, cmd, 1};
    memcpy(f + 3, &v, 4);
    put(f, 7);
}

static double val(int cmd, const unsigned char *p) {
    uint32_t u = p[0] | p[1] << 8 | p[2] << 16 | (uint32_t) p[3] << 24;
    float f;
    switch (cmd > 0xA1 ? '4' : W[cmd - 0x80]) {
    case '1': return p[0];
    case '2': return u & 0xFFFF;
    case 'F': memcpy(&f, &u, 4); return f;
    default: return (int32_t) u;
    }
}

static double gainDb(const double *s) { return 0.1 + (s[0x84] - 25) * 0.808; }

/* The rule the board checks on 0x96, first broken one: a USSApplicationError code, 0 = valid. */
static int check(const double *s) {
    double f1 = s[0x9B], f2 = s[F2], fs = s[0x88], np = s[0x81], n = s[0x8C] * fs / 1000;
    if (s[0x9C] > 2) return 1;
    if (f1 < 50 || f1 > 2500 || f1 >= fs / 2) return 2;           /* also below half the sampling */
    if (s[0x9C] > 0 && (f2 < 50 || f2 > 2500 || f2 >= fs / 2)) return 3;
    if (np < 1 || np > 40) return 5;
    if (s[0x80] * f1 / 1000 < np) return 4;                       /* capture starts before the pulses end */
    if (s[0x82] < s[0x80] + s[0x8C]) return 6;                    /* UPS capture ends before DNS starts */
    if (s[0x83] * 1000 < 2 * s[0x82]) return 7;
    if (s[0x84] < 17 || s[0x84] > 63) return 8;
    if (s[0x85] <= 0) return 9;
    if (fs < 425 || fs > 8000) return 21;
    if (n < 1 || n > 255 * 27) return 26;
    return 0;
}

/* Error rule: a gain above 24.3 dB (code 55 and up) drives the full signal past the 16-bit ADC,
   so each stream start and ADC capture first reports 0x9A ERROR_CODE_SDHS_CONVERSION_OVERFLOW_ERROR. */
static void overflow(void) {
    unsigned char f[7] = {4, 0x9A, 0, 0x2B};
    if (2000 * pow(10, gainDb(act) / 20) > 32767) put(f, 7);
}

/* Simulated pipe: path L, water or (below 500 kHz) gas, flow speed v varying over a minute. */
static double tof(int dn, double t, double *v) {
    double c = act[0x9B] < 500 ? 343 : 1480;
    *v = 0.01 + 0.005 * sin(t * 2 * M_PI / 60) + 0.0001 * (rand() / (double) RAND_MAX - 0.5);
    return 0.074 / (dn ? c + *v : c - *v);
}

static void measure(double t) {   /* 0xB0-0xB3 from the applied settings */
    double v, up = tof(0, t, &v), dn = tof(1, t, &v), alpha, vfr;
    int r, i;
    alpha = (up - dn) / (up * dn);
    vfr = act[0x85] * alpha;
    for (r = -1, i = 0; i < 16; i++)
        if (calSet >> i & 1 && cal[i][0] <= alpha) r = i;
    if (a0 == 1 && r >= 0) vfr = cal[r][1] * vfr + cal[r][2];
    putf(0xB0, up - dn - act[0x8A] * 1e-12);
    putf(0xB1, up + act[0x8B] * 1e-9);
    putf(0xB2, dn + act[0x8B] * 1e-9);
    putf(0xB3, act[0x95] ? vfr / 227.1247 : vfr);
}

static void capture(void) {   /* 0x98: a pulse burst at F1, sampled at the signal sampling frequency */
    double f1 = act[0x9B] * 1e3, fs = act[0x88] * 1e3, v, x, t, e, r;
    int n = act[0x8C] * act[0x88] / 1000, np = (n + 26) / 27, ch, k, i, m, y;
    unsigned char f[59];
    r = 1 / sqrt(1 + 4 * pow(f1 / 1e6 - 1e6 / f1, 2));   /* transducer response, 1 MHz resonance */
    overflow();
    for (ch = 0; ch < 2; ch++) {
        x = tof(ch, now(), &v);
        memcpy(f, (unsigned char[]) {4, 0xB4 + ch, 1, 1, np}, 5);
        put(f, 5);
        for (k = 0; k < np; k++) {
            m = n - 27 * k < 27 ? n - 27 * k : 27;
            memcpy(f, (unsigned char[]) {4, 0xC0 + ch, 1, m, 0}, 5);
            for (i = 0; i < m; i++) {
                t = act[0x80] * 1e-6 + (27 * k + i) / fs - x;
                e = t < 0 ? 0 : (1 - exp(-t * f1 / 2)) * (t * f1 > act[0x81] ? exp(-(t * f1 - act[0x81]) / 3) : 1);
                y = lrint(2000 * pow(10, gainDb(act) / 20) * r * e * sin(2 * M_PI * f1 * t));
                y = y > 32767 ? 32767 : y < -32768 ? -32768 : y;
                f[5 + 2 * i] = y & 0xFF;
                f[6 + 2 * i] = y >> 8 & 0xFF;
            }
            put(f, 5 + 2 * m);
        }
        f[1] = 0xB4 + ch;
        f[3] = 0;
        f[4] = np;
        put(f, 5);
    }
}

static void calib(int c, int rw, const unsigned char *p) {   /* 0xD0-0xD2 */
    unsigned char f[20] = {4, 0xD3, 1, c};
    int i;
    if (c == 0xD0 && !rw) {
        put((unsigned char[20]) {4, 0xD0, 1, calRanges, calStatus}, 20);
        memset(f + 1, 0, 19);
        f[1] = 0xD1;
        f[2] = 1;
        memcpy(f + 3, &calMax, 4);
        put(f, 20);
        for (i = 0; i < 16; i++)
            if (calSet >> i & 1) {
                f[1] = 0xD2;
                f[3] = i;
                memcpy(f + 4, cal[i], 12);
                put(f, 20);
            }
        return;
    }
    if (c == 0xD0) {
        calRanges = p[0];
        calStatus = p[1];
        calSet = 0;
    } else if (c == 0xD1) memcpy(&calMax, p, 4);
    else {
        memcpy(cal[p[0] & 15], p + 1, 12);
        calSet |= 1 << (p[0] & 15);
    }
    put(f, 20);
}

static void frame(const unsigned char *f, int n) {   /* one frame the program sent on interface 0 */
    int c = f[1], rw = f[2], s = 0, i;
    if (n < 5 || f[0] != 4) return;   /* e.g. the "HB MODE PACKET I2C" text */
    for (i = 0; i < n - 2; i++) s += f[i];
    if ((s & 0xFFFF) != (f[n - 2] | f[n - 1] << 8)) return;
    if (c == 0x99) put((unsigned char[]) {4, 0x99, 0, 1, 0, 0, 0}, 7);   /* water, FR6047, EVM */
    else if (c == 0x96) {
        int e = check(cfg);
        if (!e) memcpy(act, cfg, sizeof act);
        put((unsigned char[]) {4, 0x9D, 1, e != 0, 0, e, 0x55}, 7);
    } else if (c == 0x97) {
        if (f[3] && !streaming) overflow();
        streaming = f[3];
    } else if (c == 0x98) capture();
    else if (c == 0xA0) {
        if (rw) a0 = calSet ? f[3] : 0;   /* no table: refused (0xFF), stays off */
        put((unsigned char[]) {4, 0xA0, 1, calSet ? a0 : 0xFF, 0, 0, 0}, 7);
    } else if (c >= 0xD0 && c <= 0xD2) calib(c, rw, f + 3);
    else if ((c >= 0x80 && c <= 0x95) || c == 0x9B || c == 0x9C || (c >= 0x9E && c <= 0xA1)) {
        if (rw && c == 0x9B) {
            cfg[0x9B] = f[3] | f[4] << 8;
            cfg[F2] = f[5] | f[6] << 8;
        } else if (rw) cfg[c] = val(c, f + 3);
        if (c == 0x9B) put((unsigned char[]) {4, c, 1, (int) cfg[0x9B] & 0xFF, (int) cfg[0x9B] >> 8,
                                              (int) cfg[F2] & 0xFF, (int) cfg[F2] >> 8}, 7);
        else putf(c, cfg[c]);
    }
}

static void *stream(void *x) {   /* the 0x97 stream, once per measurement period (0x83, ms) */
    double next = 0, t;
    for (;;) {
        usleep(5000);
        pthread_mutex_lock(&mu);
        t = now();
        if (!open0 || !streaming) next = 0;
        else if (t >= next) {
            measure(t);
            next = t + act[0x83] / 1000;
        }
        pthread_mutex_unlock(&mu);
    }
    return x;
}

int hid_init(void) {
    pthread_t th;
    pthread_mutex_lock(&mu);
    if (!started++) {
        memcpy(act, cfg, sizeof act);
        pthread_create(&th, 0, stream, 0);
        pthread_detach(th);
    }
    pthread_mutex_unlock(&mu);
    return 0;
}

int hid_exit(void) { return 0; }

struct hid_device_info *hid_enumerate(unsigned short vid, unsigned short pid) {
    struct hid_device_info *list = 0, *d;
    int i;
    if ((vid && vid != 0x2047) || (pid && pid != 2405)) return 0;
    for (i = 1; i >= 0; i--) {
        d = calloc(1, sizeof *d);
        d->path = i ? "board-stand-in:1" : "board-stand-in:0";
        d->vendor_id = 0x2047;
        d->product_id = 2405;
        d->serial_number = L"0001";
        d->release_number = 0x100;
        d->manufacturer_string = L"Texas Instruments";
        d->product_string = L"MSP430FR6047 EVM (stand-in)";
        d->usage_page = 0xFF00;
        d->usage = 1;
        d->interface_number = i;
        d->next = list;
        list = d;
    }
    return list;
}

void hid_free_enumeration(struct hid_device_info *d) {
    struct hid_device_info *n;
    for (; d; d = n) {
        n = d->next;
        free(d);
    }
}

hid_device *hid_open_path(const char *path) {
    hid_device *d = malloc(sizeof *d);
    d->iface = path[strlen(path) - 1] - '0';
    pthread_mutex_lock(&mu);
    if (!d->iface) open0 = 1, streaming = 0, qh = qt = 0;
    pthread_mutex_unlock(&mu);
    return d;
}

void hid_close(hid_device *d) {
    pthread_mutex_lock(&mu);
    if (!d->iface) open0 = 0, streaming = 0, qh = qt = 0;
    pthread_mutex_unlock(&mu);
    free(d);
}

int hid_write(hid_device *d, const unsigned char *data, size_t len) {   /* [3F n frame...] */
    pthread_mutex_lock(&mu);
    if (!d->iface && len > 2) frame(data + 2, data[1] < len - 2 ? data[1] : len - 2);
    pthread_mutex_unlock(&mu);
    return len;
}

int hid_read_timeout(hid_device *d, unsigned char *buf, size_t len, int ms) {
    struct timespec ts;
    double wait = 0;
    int n = 0;
    clock_gettime(CLOCK_REALTIME, &ts);
    ts.tv_sec += ms / 1000;
    ts.tv_nsec += ms % 1000 * 1000000L;
    if (ts.tv_nsec >= 1000000000L) ts.tv_sec++, ts.tv_nsec -= 1000000000L;
    pthread_mutex_lock(&mu);
    while (d->iface || qh == qt) {   /* interface 1 never answers */
        if (ms < 0) pthread_cond_wait(&cv, &mu);
        else if (pthread_cond_timedwait(&cv, &mu, &ts) == ETIMEDOUT) break;
    }
    if (!d->iface && qh != qt) {
        n = len < 64 ? len : 64;
        memcpy(buf, q[qh], n);
        wait = at[qh] - now();
        qh = (qh + 1) % QN;
    }
    pthread_mutex_unlock(&mu);
    if (wait > 0) usleep(wait * 1e6);
    return n;
}

int hid_read(hid_device *d, unsigned char *buf, size_t len) { return hid_read_timeout(d, buf, len, -1); }

const wchar_t *hid_error(hid_device *d) { return L"Success"; }

const char *hid_version_str(void) { return "0.14.0"; }
