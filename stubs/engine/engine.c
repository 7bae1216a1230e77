/*
 * Stand-in for libdaltedex_pte_oem.so, the native input engine behind the Java wrapper
 * com.daltedex.smartinput.engine5 (Dictionary, Result, DictionaryItem, image descriptors).
 * A plain stand-in, not the vendor engine: the dictionaries are small plain-text images held in
 * memory and searched by straightforward matching. Its 38 JNI functions keep the standard
 * Java_com_daltedex_smartinput_engine5_<Class>_<method> names, so the Java classes stay as they are.
 * Built by the build with gcc into target/native/libdaltedex_pte_oem.so.
 *
 * Image format (UTF-8 text, one record a line):
 *   DALTEDEX-DICT <rom|usr> <dict type>    first line: image kind and Dictionary.DICT_TYPE_* number
 *   word<TAB>spelling<TAB>freq[<TAB>tag]    a word; spelling = toneless pinyin syllables joined by '
 *                                           (ni'hao) or the lowercase word; tag 3 user, 4 contact
 *   word<TAB>freq                           a word spelled as itself in lower case (English)
 *   #bigram <a> <b> <weight>                b follows a (next word); a = <s> at a sentence start
 *   #trad <simplified char> <traditional form(s)>
 *   #... anything else                      a comment
 * A .usr image holds the header, the user's words and the bigrams learned from committed words;
 * the engine rewrites it after each change, so BytesImageDescriptor.getData and export give the
 * current user dictionary.
 *
 * Search: each Input gives the letters its key can be (Dictionary.onPreciseExpandInputCode plus
 * onSymbolExpandInputCode; for the western dictionary with OPT_ENABLE_SPELL_CORRECTION also
 * onCorrectionExpandInputCode and onVerticalCorrectionExpandInputCode, at most one correction for
 * every three keys). The keys match a word's spelling from its start; a key may also jump to the
 * first letter of the next pinyin syllable once a syllable has begun (so "zg" spells zhong'guo).
 * Order: words using every key first (for the pinyin dictionary, then whole words spelled by the
 * first keys, most keys first, so a sentence can be committed word by word), then fewer
 * corrections, user words and contacts before ROM words, wholly spelled words before longer ones,
 * higher frequency. DictionaryItem gets the keys used (mEvidenceCount), the corrections
 * (mNCorrection), its source image (mSourceDicHandle) and, in mNativeData, the letters matched per
 * syllable that getDisplayEvidence returns.
 *
 * Curve search grid: keys of 100 x 100 units, key (row r, column c) centred at
 * x = offset[r] + 100 c + 50, y = 100 r + 50 with offset = {0, 50, 150}; rows "qwertyuiop",
 * "asdfghjkl", "zxcvbnm" (QWERTZ and AZERTY rows for setCurrentLayout 1 and 2). Each point goes to
 * the nearest key centre; the key path (repeats collapsed) gives the words that start and end on
 * its first and last keys and pass through keys along it (fewest skipped keys first), then the
 * words the path spells when typed key by key. is_start, surface and meta_index are not used.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <unistd.h>

#define DICT_TYPE_WESTERN 0
#define IMAGE_TYPE_ROM 1
#define IMAGE_TYPE_RAM 2
#define IMAGE_TYPE_USR 3
#define IMAGE_TYPE_EXPORT 10
#define OPT_ENABLE_SPELL_CORRECTION 0x01
#define LTHINT_NAME 0x40
#define LTHINT_OPTION_ADD_WORD 0x1000
#define TAG_DEFAULT 2
#define TAG_USER 3
#define TAG_CONTACT 4
#define TAG_ASSOCIATION 5
#define MAX_INPUT 63
#define MAX_SPELL 255
#define MAX_HISTORY 5
#define INF 255

#define GROW(p, n, cap) do { if ((n) >= (cap)) { (cap) = (cap) ? 2 * (cap) : 64; \
	(p) = realloc((p), (cap) * sizeof(*(p))); } } while (0)

typedef struct {
	int type;
	char *data;
	size_t len;
	int fd;      /* writable FD image: the file the data is written back to, else -1 */
	char *path;  /* writable path image: the file the data is written back to */
	jweak obj;   /* BytesImageDescriptor: gets mNativeData and onDataChanged() on a change */
} Image;

typedef struct { char *word, *spell; int freq, tag, user; Image *src; } Entry;
typedef struct { char *a, *b; int weight, user; } Bigram;
typedef struct { char *simp, *trad; } Trad;
typedef struct { char *s; int weight; } Syl;
typedef struct {
	char *word, *evid;
	int tag, user, freq, rank, ncorr, complete, count, seq;
	Image *src;
} Hit;
typedef struct { char p[32], c[64]; } Keys;

typedef struct {
	int type, opts, pyopts, layout;
	Entry *ent; int nent, capent;
	Bigram *bi; int nbi, capbi;
	Trad *tr; int ntr, captr;
	Syl *syl; int nsyl, capsyl;
	Image *rom, *usr;
	char *hist[MAX_HISTORY]; int nhist;
	Hit *hits; int nhits, caphits;
	char **filters; int nfilters;
	char *keys_evid;
} Dict;

/* ---- small helpers ---- */

static char *dupn(const char *s, size_t n)
{
	char *r = malloc(n + 1);
	memcpy(r, s, n);
	r[n] = 0;
	return r;
}

static void lower(char *s)
{
	for (; *s; s++)
		if (*s >= 'A' && *s <= 'Z')
			*s += 32;
}

static int u8len(const char *s)
{
	unsigned char c = (unsigned char) *s;
	return c < 0x80 ? 1 : c < 0xE0 ? 2 : c < 0xF0 ? 3 : 4;
}

static int is_letter(char c)
{
	return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
}

static int all_letters(const char *s)
{
	if (!*s)
		return 0;
	for (; *s; s++)
		if (!is_letter(*s))
			return 0;
	return 1;
}

static int same_word(const Dict *d, const char *a, const char *b)
{
	return d->type == DICT_TYPE_WESTERN ? !strcasecmp(a, b) : !strcmp(a, b);
}

static jlong get_long(JNIEnv *env, jobject o, const char *name)
{
	return (*env)->GetLongField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "J"));
}

static void set_long(JNIEnv *env, jobject o, const char *name, jlong v)
{
	(*env)->SetLongField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "J"), v);
}

static Dict *dict_of(JNIEnv *env, jobject dictionary)
{
	return dictionary ? (Dict *) (intptr_t) get_long(env, dictionary, "mJniHandle") : NULL;
}

static char *jstr(JNIEnv *env, jstring s)
{
	if (!s)
		return NULL;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	char *r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

static jobjectArray str_array(JNIEnv *env, char **v, int n, const char *cls)
{
	jobjectArray a = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, cls), NULL);
	for (int i = 0; i < n; i++) {
		jstring s = (*env)->NewStringUTF(env, v[i]);
		(*env)->SetObjectArrayElement(env, a, i, s);
		(*env)->DeleteLocalRef(env, s);
	}
	return a;
}

/* "ni'h" -> {"ni", "h"}; "" -> {} */
static jobjectArray split_array(JNIEnv *env, const char *s)
{
	char *parts[MAX_SPELL], *copy = strdup(s ? s : ""), *save = NULL;
	int n = 0;
	for (char *p = strtok_r(copy, "'", &save); p && n < MAX_SPELL; p = strtok_r(NULL, "'", &save))
		parts[n++] = p;
	jobjectArray a = str_array(env, parts, n, "java/lang/String");
	free(copy);
	return a;
}

/* ---- images ---- */

static Image *image_new(int type, char *data, size_t len)
{
	Image *img = calloc(1, sizeof *img);
	img->type = type;
	img->data = data;
	img->len = len;
	img->fd = -1;
	return img;
}

static int writable(int type)
{
	return type == IMAGE_TYPE_RAM || type == IMAGE_TYPE_USR || type == IMAGE_TYPE_EXPORT;
}

static void image_free(JNIEnv *env, Image *img)
{
	if (img->obj)
		(*env)->DeleteWeakGlobalRef(env, img->obj);
	free(img->data);
	free(img->path);
	free(img);
}

/* Replaces an image's bytes (taking buf) and writes them through to its file or Java object. */
static void image_set(JNIEnv *env, Image *img, char *buf, size_t len)
{
	free(img->data);
	img->data = buf;
	img->len = len;
	if (img->fd >= 0 && ftruncate(img->fd, 0) == 0) {
		for (size_t off = 0; off < len; ) {
			ssize_t w = pwrite(img->fd, buf + off, len - off, off);
			if (w <= 0)
				break;
			off += w;
		}
	}
	if (img->path) {
		FILE *f = fopen(img->path, "wb");
		if (f) {
			fwrite(buf, 1, len, f);
			fclose(f);
		}
	}
	jobject o = img->obj ? (*env)->NewLocalRef(env, img->obj) : NULL;
	if (o) {
		jclass c = (*env)->GetObjectClass(env, o);
		(*env)->SetLongField(env, o, (*env)->GetFieldID(env, c, "mNativeData", "J"), (jlong) (intptr_t) buf);
		(*env)->CallVoidMethod(env, o, (*env)->GetMethodID(env, c, "onDataChanged", "()V"));
		(*env)->DeleteLocalRef(env, o);
	}
}

static char *read_fd(int fd, size_t size, size_t *got, int at_start)
{
	char *buf = malloc(size + 1);
	size_t n = 0;
	while (n < size) {
		ssize_t r = at_start ? pread(fd, buf + n, size - n, n) : read(fd, buf + n, size - n);
		if (r <= 0)
			break;
		n += r;
	}
	*got = n;
	return buf;
}

static int java_fd(JNIEnv *env, jobject fd)
{
	if (!fd)
		return -1;
	return (*env)->GetIntField(env, fd, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, fd), "fd", "I"));
}

static void bad_arg(JNIEnv *env, const char *msg)
{
	(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), msg);
}

/* ---- dictionary data ---- */

static Entry *find_entry(Dict *d, const char *word, int user_only)
{
	for (int i = 0; i < d->nent; i++)
		if ((!user_only || d->ent[i].user) && same_word(d, d->ent[i].word, word))
			return &d->ent[i];
	return NULL;
}

static void add_entry(Dict *d, const char *word, const char *spell, int freq, int tag, int user, Image *src)
{
	GROW(d->ent, d->nent, d->capent);
	Entry *e = &d->ent[d->nent++];
	e->word = strdup(word);
	e->spell = strdup(*spell ? spell : word);
	lower(e->spell);
	e->freq = freq;
	e->tag = tag;
	e->user = user;
	e->src = src;
}

static void add_bigram(Dict *d, const char *a, const char *b, int weight, int user)
{
	for (int i = 0; i < d->nbi; i++)
		if (d->bi[i].user == user && same_word(d, d->bi[i].a, a) && same_word(d, d->bi[i].b, b)) {
			d->bi[i].weight += weight;
			return;
		}
	GROW(d->bi, d->nbi, d->capbi);
	d->bi[d->nbi++] = (Bigram) { strdup(a), strdup(b), weight, user };
}

/* One image line; returns 1 for a word line. User words already present keep the higher freq. */
static int load_line(Dict *d, char *line, int user, Image *src)
{
	if (!line[0] || !strncmp(line, "DALTEDEX-DICT", 13))
		return 0;
	if (line[0] == '#') {
		char *save = NULL, *kw = strtok_r(line, " \t", &save);
		char *a = strtok_r(NULL, " \t", &save), *b = strtok_r(NULL, " \t", &save);
		char *w = strtok_r(NULL, " \t", &save);
		if (!a || !b)
			return 0;
		if (!strcmp(kw, "#bigram"))
			add_bigram(d, a, b, w ? atoi(w) : 1, user);
		else if (!strcmp(kw, "#trad")) {
			GROW(d->tr, d->ntr, d->captr);
			d->tr[d->ntr++] = (Trad) { strdup(a), strdup(b) };
		}
		return 0;
	}
	char *f[4];
	int n = 0;
	for (char *p = line; p && n < 4; ) {
		f[n++] = p;
		if ((p = strchr(p, '\t')))
			*p++ = 0;
	}
	if (n < 2)
		return 0;
	int freq = atoi(f[n == 2 ? 1 : 2]);
	int tag = n == 4 ? atoi(f[3]) : user ? TAG_USER : TAG_DEFAULT;
	Entry *e = user ? find_entry(d, f[0], 1) : NULL;
	if (e) {
		if (freq > e->freq)
			e->freq = freq;
	} else
		add_entry(d, f[0], n == 2 ? f[0] : f[1], freq, tag, user, src);
	return 1;
}

static int load_text(Dict *d, const char *data, size_t len, int user, Image *src)
{
	int words = 0;
	for (size_t i = 0; i < len; ) {
		size_t j = i;
		while (j < len && data[j] != '\n')
			j++;
		size_t k = (j > i && data[j - 1] == '\r') ? j - 1 : j;
		char *line = dupn(data + i, k - i);
		words += load_line(d, line, user, src);
		free(line);
		i = j + 1;
	}
	return words;
}

static char *user_text(Dict *d, size_t *len, int *words)
{
	char *buf = NULL;
	FILE *f = open_memstream(&buf, len);
	fprintf(f, "DALTEDEX-DICT usr %d\n", d->type);
	*words = 0;
	for (int i = 0; i < d->nent; i++)
		if (d->ent[i].user) {
			fprintf(f, "%s\t%s\t%d\t%d\n", d->ent[i].word, d->ent[i].spell, d->ent[i].freq, d->ent[i].tag);
			++*words;
		}
	for (int i = 0; i < d->nbi; i++)
		if (d->bi[i].user)
			fprintf(f, "#bigram %s %s %d\n", d->bi[i].a, d->bi[i].b, d->bi[i].weight);
	fclose(f);
	return buf;
}

static void save_user(JNIEnv *env, Dict *d)
{
	size_t len;
	int words;
	if (d->usr) {
		char *text = user_text(d, &len, &words);
		image_set(env, d->usr, text, len);
	}
}

/* The most frequent reading of one character (UTF-8 sequence of n bytes) into out (64 bytes), else
 * its syllable in a word that holds it; 0 if none. */
static int reading_of(Dict *d, const char *c, int n, char *out)
{
	const Entry *best = NULL;
	for (int i = 0; i < d->nent; i++) {
		const Entry *e = &d->ent[i];
		if ((int) strlen(e->word) == n && !memcmp(e->word, c, n) && !strchr(e->spell, '\'')
				&& (!best || e->freq > best->freq))
			best = e;
	}
	if (best) {
		snprintf(out, 64, "%s", best->spell);
		return 1;
	}
	for (int i = 0; i < d->nent; i++) {
		const char *w = d->ent[i].word, *s = d->ent[i].spell;
		for (; *w && *s; w += u8len(w)) {
			size_t l = strcspn(s, "'");
			if (u8len(w) == n && !memcmp(w, c, n) && l < 64) {
				memcpy(out, s, l);
				out[l] = 0;
				return 1;
			}
			s += l + (s[l] == '\'');
		}
	}
	return 0;
}

/* Spelling of a new word: English words as themselves; Chinese from the readings of its chars. */
static char *spell_of(Dict *d, const char *word)
{
	if (d->type == DICT_TYPE_WESTERN || all_letters(word)) {
		char *s = strdup(word);
		lower(s);
		return s;
	}
	char buf[1024] = "";
	size_t n = 0;
	for (const char *p = word; *p; ) {
		int k = u8len(p);
		char r[64];
		int ok = 1;
		if (is_letter(*p)) {
			for (k = 0; is_letter(p[k]) && k < 63; k++)
				r[k] = p[k] | 32;
			r[k] = 0;
		} else
			ok = reading_of(d, p, k, r);
		if (!ok || n + strlen(r) + 2 >= sizeof buf)
			return NULL;
		n += sprintf(buf + n, "%s%s", n ? "'" : "", r);
		p += k;
	}
	return n ? strdup(buf) : NULL;
}

static int max_user_freq(Dict *d)
{
	int m = 0;
	for (int i = 0; i < d->nent; i++)
		if (d->ent[i].user && d->ent[i].freq > m)
			m = d->ent[i].freq;
	return m;
}

/* Adds a user word or counts one more use of it; 0 when it cannot be spelled. */
static int add_user(Dict *d, const char *word, int tag)
{
	Entry *e = find_entry(d, word, 1);
	if (e) {
		e->freq++;
		return 1;
	}
	char *spell = spell_of(d, word);
	if (!spell)
		return 0;
	add_entry(d, word, spell, 1, tag, 1, d->usr);
	free(spell);
	return 1;
}

static void build_syllables(Dict *d)
{
	for (int i = 0; i < d->nent; i++) {
		char *copy = strdup(d->ent[i].spell), *save = NULL;
		for (char *s = strtok_r(copy, "'", &save); s; s = strtok_r(NULL, "'", &save)) {
			int j = 0;
			while (j < d->nsyl && strcmp(d->syl[j].s, s))
				j++;
			if (j == d->nsyl) {
				GROW(d->syl, d->nsyl, d->capsyl);
				d->syl[d->nsyl++] = (Syl) { strdup(s), 0 };
			}
			d->syl[j].weight += d->ent[i].freq;
		}
		free(copy);
	}
}

/* ---- results ---- */

static void clear_results(Dict *d)
{
	for (int i = 0; i < d->nhits; i++) {
		free(d->hits[i].word);
		free(d->hits[i].evid);
	}
	d->nhits = 0;
	for (int i = 0; i < d->nfilters; i++)
		free(d->filters[i]);
	free(d->filters);
	d->filters = NULL;
	d->nfilters = 0;
	free(d->keys_evid);
	d->keys_evid = NULL;
}

static Hit *add_hit(Dict *d, const char *word, const char *evid, int tag, int user, int freq, Image *src)
{
	GROW(d->hits, d->nhits, d->caphits);
	Hit *h = &d->hits[d->nhits];
	memset(h, 0, sizeof *h);
	h->word = strdup(word);
	h->evid = strdup(evid);
	h->tag = tag;
	h->user = user;
	h->freq = freq;
	h->src = src;
	h->seq = d->nhits++;
	return h;
}

static Hit *entry_hit(Dict *d, const Entry *e, const char *evid)
{
	return add_hit(d, e->word, evid, e->tag, e->user, e->freq, e->src);
}

static int hit_cmp(const void *pa, const void *pb)
{
	const Hit *a = pa, *b = pb;
	if (a->rank != b->rank) return a->rank - b->rank;
	if (a->ncorr != b->ncorr) return a->ncorr - b->ncorr;
	if (a->user != b->user) return b->user - a->user;
	if (a->complete != b->complete) return b->complete - a->complete;
	if (a->freq != b->freq) return b->freq - a->freq;
	int la = strlen(a->word), lb = strlen(b->word);
	if (la != lb) return la - lb;
	return a->seq - b->seq;
}

/* Sorts the hits and keeps the first of each word. */
static void finish_hits(Dict *d)
{
	qsort(d->hits, d->nhits, sizeof(Hit), hit_cmp);
	int n = 0;
	for (int i = 0; i < d->nhits; i++) {
		int dup = 0;
		for (int j = 0; j < n && !dup; j++)
			dup = !strcmp(d->hits[j].word, d->hits[i].word);
		if (dup) {
			free(d->hits[i].word);
			free(d->hits[i].evid);
		} else
			d->hits[n++] = d->hits[i];
	}
	d->nhits = n;
}

static void set_result(JNIEnv *env, jobject thiz, jobject result)
{
	jclass c = (*env)->GetObjectClass(env, result);
	(*env)->SetObjectField(env, result, (*env)->GetFieldID(env, c, "mDict",
			"Lcom/daltedex/smartinput/engine5/Dictionary;"), thiz);
	(*env)->SetIntField(env, result, (*env)->GetFieldID(env, c, "mIndex", "I"), 0);
}

static Dict *result_dict(JNIEnv *env, jobject result)
{
	jclass c = (*env)->GetObjectClass(env, result);
	jobject dict = (*env)->GetObjectField(env, result, (*env)->GetFieldID(env, c, "mDict",
			"Lcom/daltedex/smartinput/engine5/Dictionary;"));
	return dict_of(env, dict);
}

/* ---- matching ---- */

static int key_cost(const Keys *k, char c, int corr)
{
	if (strchr(k->p, c))
		return 0;
	if (corr && strchr(k->c, c))
		return 1;
	return -1;
}

/*
 * Matches keys[0..n) against a spelling. Returns the keys used (0 = no match); sets *ncorr,
 * *complete (every letter used) and evid (letters used, ' between syllables). partial: a spelling
 * wholly used by the first keys also matches.
 */
static int match(const Keys *keys, int n, const char *spell, int maxcorr, int partial,
		int *ncorr, int *complete, char *evid)
{
	char L[MAX_SPELL];
	int syl[MAX_SPELL], next[MAX_SPELL], m = 0, s = 0;
	for (const char *p = spell; *p && m < MAX_SPELL; p++) {
		if (*p == '\'') {
			s++;
			continue;
		}
		L[m] = *p;
		syl[m++] = s;
	}
	if (!m || !n)
		return 0;
	for (int j = m - 1; j >= 0; j--)
		next[j] = j == m - 1 ? -1 : syl[j + 1] != syl[j] ? j + 1 : next[j + 1];
	unsigned char cost[MAX_INPUT][MAX_SPELL];
	short prev[MAX_INPUT][MAX_SPELL];
	memset(cost, INF, n * sizeof cost[0]);
	int c0 = key_cost(&keys[0], L[0], maxcorr > 0);
	if (c0 < 0)
		return 0;
	cost[0][0] = c0;
	prev[0][0] = -1;
	for (int k = 1; k < n; k++)
		for (int j = 0; j < m; j++) {
			if (cost[k - 1][j] == INF)
				continue;
			int to[2] = { j + 1 < m ? j + 1 : -1, next[j] != j + 1 ? next[j] : -1 };
			for (int t = 0; t < 2; t++) {
				if (to[t] < 0)
					continue;
				int c = key_cost(&keys[k], L[to[t]], maxcorr > 0);
				if (c < 0 || cost[k - 1][j] + c > maxcorr || cost[k - 1][j] + c >= cost[k][to[t]])
					continue;
				cost[k][to[t]] = cost[k - 1][j] + c;
				prev[k][to[t]] = j;
			}
		}
	int kk = n - 1, jj = -1;
	if (cost[kk][m - 1] != INF)
		jj = m - 1;
	else
		for (int j = 0; j < m; j++)
			if (cost[kk][j] != INF && (jj < 0 || cost[kk][j] < cost[kk][jj]))
				jj = j;
	for (int k = n - 2; jj < 0 && partial && k >= 0; k--)
		if (cost[k][m - 1] != INF) {
			kk = k;
			jj = m - 1;
		}
	if (jj < 0)
		return 0;
	*ncorr = cost[kk][jj];
	*complete = jj == m - 1;
	int path[MAX_INPUT];
	for (int k = kk, j = jj; k >= 0; j = prev[k][j], k--)
		path[k] = j;
	int e = 0;
	for (int k = 0; k <= kk; k++) {
		if (k && syl[path[k]] != syl[path[k - 1]])
			evid[e++] = '\'';
		evid[e++] = L[path[k]];
	}
	evid[e] = 0;
	return kk + 1;
}

/* Reads the letters each input can be through the Dictionary's expand callbacks. */
static int read_keys(JNIEnv *env, jobject thiz, Dict *d, jintArray input_code, Keys *keys)
{
	static const char *precise[] = { "onPreciseExpandInputCode", "onSymbolExpandInputCode" };
	static const char *corr[] = { "onCorrectionExpandInputCode", "onVerticalCorrectionExpandInputCode" };
	int n = input_code ? (*env)->GetArrayLength(env, input_code) : 0;
	if (n > MAX_INPUT)
		n = MAX_INPUT;
	jint codes[MAX_INPUT];
	if (n)
		(*env)->GetIntArrayRegion(env, input_code, 0, n, codes);
	jclass cls = (*env)->GetObjectClass(env, thiz);
	int use_corr = d->type == DICT_TYPE_WESTERN && (d->opts & OPT_ENABLE_SPELL_CORRECTION);
	for (int i = 0; i < n; i++) {
		memset(&keys[i], 0, sizeof keys[i]);
		for (int t = 0; t < 4; t++) {
			if (t >= 2 && !use_corr)
				break;
			char *out = t < 2 ? keys[i].p : keys[i].c;
			size_t cap = t < 2 ? sizeof keys[i].p : sizeof keys[i].c;
			jmethodID mid = (*env)->GetMethodID(env, cls, t < 2 ? precise[t] : corr[t - 2], "(I)[C");
			jcharArray a = (*env)->CallObjectMethod(env, thiz, mid, codes[i]);
			if ((*env)->ExceptionCheck(env))
				return -1;
			if (!a)
				continue;
			jsize len = (*env)->GetArrayLength(env, a);
			jchar *ch = (*env)->GetCharArrayElements(env, a, NULL);
			for (jsize k = 0; k < len; k++) {
				size_t l = strlen(out);
				if (ch[k] > 0 && ch[k] < 0x80 && l + 1 < cap) {
					out[l] = (ch[k] >= 'A' && ch[k] <= 'Z') ? ch[k] + 32 : ch[k];
					out[l + 1] = 0;
				}
			}
			(*env)->ReleaseCharArrayElements(env, a, ch, JNI_ABORT);
			(*env)->DeleteLocalRef(env, a);
		}
	}
	return n;
}

static void search_keys(Dict *d, const Keys *keys, int n, int rank_base)
{
	int maxcorr = d->type == DICT_TYPE_WESTERN && (d->opts & OPT_ENABLE_SPELL_CORRECTION) ? n / 3 : 0;
	char evid[2 * MAX_SPELL];
	for (int i = 0; i < d->nent; i++) {
		int ncorr, complete;
		int used = match(keys, n, d->ent[i].spell, maxcorr, d->type != DICT_TYPE_WESTERN, &ncorr, &complete, evid);
		if (!used)
			continue;
		Hit *h = entry_hit(d, &d->ent[i], evid);
		h->rank = rank_base + n - used;
		h->ncorr = ncorr;
		h->complete = complete;
		h->count = used;
	}
}

static int filter_cmp(const void *pa, const void *pb)
{
	const Syl *a = pa, *b = pb;
	int la = strlen(a->s), lb = strlen(b->s);
	return la != lb ? lb - la : b->weight - a->weight;
}

/* How many leading letters of a syllable the keys spell. */
static int syl_keys(const char *s, const Keys *keys, int n)
{
	int l = 0;
	while (l < n && s[l] && strchr(keys[l].p, s[l]))
		l++;
	return l;
}

/* The distinct syllables, or their starts, that the first keys spell (the nine-key pinyin column). */
static void make_filters(Dict *d, const Keys *keys, int n)
{
	Syl *f = calloc(d->nsyl + 1, sizeof *f);
	int nf = 0;
	for (int i = 0; i < d->nsyl; i++) {
		const char *s = d->syl[i].s;
		int l = syl_keys(s, keys, n);
		if (!l)
			continue;
		int j = 0;
		while (j < nf && ((int) strlen(f[j].s) != l || strncmp(f[j].s, s, l)))
			j++;
		if (j == nf)
			f[nf++] = (Syl) { dupn(s, l), 0 };
		if (d->syl[i].weight > f[j].weight)
			f[j].weight = d->syl[i].weight;
	}
	qsort(f, nf, sizeof *f, filter_cmp);
	d->filters = malloc((nf + 1) * sizeof(char *));
	for (int i = 0; i < nf; i++)
		d->filters[i] = f[i].s;
	d->nfilters = nf;
	free(f);
}

/* Every key spelled: the top word's letters, then for the keys after it the longest (then most
   used) syllable each, or a key's first letter where none fits; ' between syllables. */
static char *spell_keys(Dict *d, const Keys *keys, int n)
{
	char *out = malloc(2 * n + (d->nhits ? strlen(d->hits[0].evid) : 0) + 1);
	int k = d->nhits && d->hits[0].evid[0] ? d->hits[0].count : 0, e = 0;
	if (k)
		e = sprintf(out, "%s", d->hits[0].evid);
	while (k < n) {
		const Syl *best = NULL;
		int bl = 0;
		for (int i = 0; i < d->nsyl; i++) {
			const char *s = d->syl[i].s;
			int l = syl_keys(s, keys + k, n - k);
			if (!s[l] && (l > bl || (l == bl && best && d->syl[i].weight > best->weight))) {
				best = &d->syl[i];
				bl = l;
			}
		}
		if (e)
			out[e++] = '\'';
		if (best)
			e += sprintf(out + e, "%s", best->s);
		else
			out[e++] = keys[k].p[0] ? keys[k].p[0] : '?';
		k += best ? bl : 1;
	}
	out[e] = 0;
	return out;
}

/* ---- Dictionary ---- */

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_engine5_Dictionary_jniCreateDictionary(JNIEnv *env,
		jobject thiz, jint dict_type, jobjectArray descriptors)
{
	Dict *d = calloc(1, sizeof *d);
	d->type = dict_type;
	int groups = (*env)->GetArrayLength(env, descriptors);
	for (int g = 0; g < groups; g++) {
		jlongArray group = (*env)->GetObjectArrayElement(env, descriptors, g);
		int n = (*env)->GetArrayLength(env, group);
		jlong *h = (*env)->GetLongArrayElements(env, group, NULL);
		for (int i = 0; i < n; i++) {
			Image *img = (Image *) (intptr_t) h[i];
			if (!img)
				continue;
			int user = writable(img->type);
			if (user && !d->usr)
				d->usr = img;
			if (img->type == IMAGE_TYPE_ROM && !d->rom)
				d->rom = img;
			if (user || img->type == IMAGE_TYPE_ROM)
				load_text(d, img->data, img->len, user, img);
		}
		(*env)->ReleaseLongArrayElements(env, group, h, JNI_ABORT);
		(*env)->DeleteLocalRef(env, group);
	}
	if (d->type != DICT_TYPE_WESTERN)
		build_syllables(d);
	set_long(env, thiz, "mJniHandle", (jlong) (intptr_t) d);
	set_long(env, thiz, "mJniDict", (jlong) (intptr_t) d->rom);
}

JNIEXPORT jboolean JNICALL Java_com_daltedex_smartinput_engine5_Dictionary_jniCheckImageMatch(JNIEnv *env,
		jclass cls, jint dict_type, jlong descriptor)
{
	Image *img = (Image *) (intptr_t) descriptor;
	char kind[8] = "";
	int type = -1;
	if (!img || !img->data)
		return JNI_FALSE;
	char *head = dupn(img->data, img->len < 64 ? img->len : 64);
	int ok = sscanf(head, "DALTEDEX-DICT %7s %d", kind, &type) == 2 && !strcmp(kind, "usr") && type == dict_type;
	free(head);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_engine5_Dictionary_jniClose(JNIEnv *env, jobject thiz)
{
	Dict *d = dict_of(env, thiz);
	if (!d)
		return;
	clear_results(d);
	free(d->hits);
	for (int i = 0; i < d->nent; i++) {
		free(d->ent[i].word);
		free(d->ent[i].spell);
	}
	for (int i = 0; i < d->nbi; i++) {
		free(d->bi[i].a);
		free(d->bi[i].b);
	}
	for (int i = 0; i < d->ntr; i++) {
		free(d->tr[i].simp);
		free(d->tr[i].trad);
	}
	for (int i = 0; i < d->nsyl; i++)
		free(d->syl[i].s);
	for (int i = 0; i < d->nhist; i++)
		free(d->hist[i]);
	free(d->ent);
	free(d->bi);
	free(d->tr);
	free(d->syl);
	free(d);
	set_long(env, thiz, "mJniHandle", 0);
	set_long(env, thiz, "mJniDict", 0);
}

JNIEXPORT jboolean JNICALL Java_com_daltedex_smartinput_engine5_Dictionary_doesWordExist(JNIEnv *env,
		jobject thiz, jstring word)
{
	Dict *d = dict_of(env, thiz);
	char *w = jstr(env, word);
	int found = d && w && find_entry(d, w, 0);
	free(w);
	return found ? JNI_TRUE : JNI_FALSE;
}

static char *item_word(JNIEnv *env, jobject item)
{
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, item), "getWord", "()Ljava/lang/String;");
	jstring s = (*env)->CallObjectMethod(env, item, m);
	char *w = jstr(env, s);
	(*env)->DeleteLocalRef(env, s);
	return w;
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_engine5_Dictionary_jniRemoveUserWord(JNIEnv *env,
		jobject thiz, jobject item)
{
	Dict *d = dict_of(env, thiz);
	char *w = item ? item_word(env, item) : NULL;
	if (!d || !w) {
		free(w);
		return;
	}
	int n = 0;
	for (int i = 0; i < d->nent; i++) {
		if (d->ent[i].user && same_word(d, d->ent[i].word, w)) {
			free(d->ent[i].word);
			free(d->ent[i].spell);
		} else
			d->ent[n++] = d->ent[i];
	}
	d->nent = n;
	free(w);
	save_user(env, d);
}

JNIEXPORT jboolean JNICALL Java_com_daltedex_smartinput_engine5_Dictionary_jniPromotePriority(JNIEnv *env,
		jobject thiz, jobject item)
{
	Dict *d = dict_of(env, thiz);
	char *w = item ? item_word(env, item) : NULL;
	Entry *e = d && w ? find_entry(d, w, 1) : NULL;
	int top = d ? max_user_freq(d) + 1 : 0;
	if (!e && d && w && (e = find_entry(d, w, 0))) {
		add_entry(d, e->word, e->spell, 0, TAG_USER, 1, d->usr);
		e = &d->ent[d->nent - 1];
	}
	free(w);
	if (!e)
		return JNI_FALSE;
	e->freq = top;
	save_user(env, d);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_daltedex_smartinput_engine5_Dictionary_jniAddUserWord(JNIEnv *env,
		jobject thiz, jstring word, jint tag)
{
	Dict *d = dict_of(env, thiz);
	char *w = jstr(env, word);
	int ok = d && w && *w && add_user(d, w, tag);
	free(w);
	if (ok)
		save_user(env, d);
	return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_engine5_Dictionary_jniSetPYOption(JNIEnv *env,
		jobject thiz, jint mask, jboolean flag)
{
	Dict *d = dict_of(env, thiz);
	if (d)
		d->pyopts = flag ? (d->pyopts | mask) : (d->pyopts & ~mask);
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_engine5_Dictionary_jniSetOption(JNIEnv *env,
		jobject thiz, jint mask, jboolean flag)
{
	Dict *d = dict_of(env, thiz);
	if (d)
		d->opts = flag ? (d->opts | mask) : (d->opts & ~mask);
}

static const char *history_key(const char *w)
{
	return strcmp(w, "\xEF\xBB\xBF") ? w : "<s>";
}

/* A committed word counts one more use if it is a user word, and is learned after the word before it. */
JNIEXPORT void JNICALL Java_com_daltedex_smartinput_engine5_Dictionary_jniSetWordCommitted(JNIEnv *env,
		jobject thiz, jobject item)
{
	Dict *d = dict_of(env, thiz);
	char *w = item ? item_word(env, item) : NULL;
	if (!d || !w) {
		free(w);
		return;
	}
	Entry *e = find_entry(d, w, 1);
	if (e)
		e->freq++;
	if (d->nhist >= 2 && !strcmp(d->hist[0], w))
		add_bigram(d, history_key(d->hist[1]), w, 1, 1);
	free(w);
	save_user(env, d);
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_engine5_Dictionary_jniSearch(JNIEnv *env,
		jobject thiz, jintArray input_code, jobjectArray surface, jintArray meta_index, jobject result)
{
	Dict *d = dict_of(env, thiz);
	Keys keys[MAX_INPUT];
	if (!d || !result)
		return;
	clear_results(d);
	set_result(env, thiz, result);
	int n = read_keys(env, thiz, d, input_code, keys);
	if (n <= 0)
		return;
	search_keys(d, keys, n, 0);
	finish_hits(d);
	if (d->type != DICT_TYPE_WESTERN) {
		/* The column spells the keys after those already settled to one letter (a pinyin
		   confirmed in it), which ComposingMgr.confirmInput fills next. */
		int s = 0;
		while (s < n && strlen(keys[s].p) == 1)
			s++;
		make_filters(d, keys + (s < n ? s : 0), s < n ? n - s : n);
	}
	d->keys_evid = spell_keys(d, keys, n);
}

static const char *GRID[3][3] = {
	{ "qwertyuiop", "asdfghjkl", "zxcvbnm" },
	{ "qwertzuiop", "asdfghjkl", "yxcvbnm" },
	{ "azertyuiop", "qsdfghjklm", "wxcvbn" },
};
static const int ROW_OFFSET[3] = { 0, 50, 150 };

static char nearest_key(int layout, int x, int y)
{
	const char *(*rows)[3] = &GRID[layout >= 0 && layout <= 2 ? layout : 0];
	long best = -1;
	char key = 0;
	for (int r = 0; r < 3; r++)
		for (int c = 0; (*rows)[r][c]; c++) {
			long dx = x - (ROW_OFFSET[r] + 100 * c + 50), dy = y - (100 * r + 50);
			if (best < 0 || dx * dx + dy * dy < best) {
				best = dx * dx + dy * dy;
				key = (*rows)[r][c];
			}
		}
	return key;
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_engine5_Dictionary_jniCurveSearch(JNIEnv *env,
		jobject thiz, jshortArray xs, jshortArray ys, jboolean is_start, jobjectArray surface,
		jintArray meta_index, jobject result)
{
	Dict *d = dict_of(env, thiz);
	if (!d || !result)
		return;
	clear_results(d);
	set_result(env, thiz, result);
	int n = xs && ys ? (*env)->GetArrayLength(env, xs) : 0;
	if (ys && (*env)->GetArrayLength(env, ys) < n)
		n = (*env)->GetArrayLength(env, ys);
	if (n <= 0)
		return;
	jshort *x = (*env)->GetShortArrayElements(env, xs, NULL), *y = (*env)->GetShortArrayElements(env, ys, NULL);
	char path[MAX_SPELL + 1];
	int np = 0;
	for (int i = 0; i < n && np < MAX_SPELL; i++) {
		char k = nearest_key(d->layout, x[i], y[i]);
		if (!np || path[np - 1] != k)
			path[np++] = k;
	}
	path[np] = 0;
	(*env)->ReleaseShortArrayElements(env, xs, x, JNI_ABORT);
	(*env)->ReleaseShortArrayElements(env, ys, y, JNI_ABORT);
	for (int i = 0; i < d->nent; i++) {
		char w[MAX_SPELL + 1];
		int nw = 0;
		for (const char *p = d->ent[i].spell; *p && nw < MAX_SPELL; p++)
			if (*p != '\'' && (!nw || w[nw - 1] != *p))
				w[nw++] = *p;
		if (!nw || w[0] != path[0] || w[nw - 1] != path[np - 1])
			continue;
		int j = 0;
		for (int k = 0; k < np && j < nw; k++)
			if (path[k] == w[j])
				j++;
		if (j < nw)
			continue;
		Hit *h = entry_hit(d, &d->ent[i], d->ent[i].spell);
		h->rank = np - nw;
		h->complete = 1;
		h->count = np;
	}
	Keys keys[MAX_INPUT];
	int nk = np < MAX_INPUT ? np : MAX_INPUT;
	for (int i = 0; i < nk; i++) {
		keys[i].p[0] = path[i];
		keys[i].p[1] = 0;
		keys[i].c[0] = 0;
	}
	search_keys(d, keys, nk, 1000);
	finish_hits(d);
	d->keys_evid = strdup(d->nhits ? d->hits[0].evid : path);
}

/* The words that follow the newest history word (its last character for a Chinese phrase). */
JNIEXPORT void JNICALL Java_com_daltedex_smartinput_engine5_Dictionary_jniRetriveNextWord(JNIEnv *env,
		jobject thiz, jobject result)
{
	Dict *d = dict_of(env, thiz);
	if (!d || !result)
		return;
	clear_results(d);
	set_result(env, thiz, result);
	if (!d->nhist)
		return;
	const char *key = history_key(d->hist[0]);
	char last[8] = "";
	for (int pass = 0; pass < (d->type == DICT_TYPE_WESTERN ? 1 : 2) && !d->nhits; pass++) {
		if (pass) {
			const char *p = key, *q = key;
			while (*p) {
				q = p;
				p += u8len(p);
			}
			if (q == key || p - q >= (long) sizeof last)
				break;
			memcpy(last, q, p - q);
			last[p - q] = 0;
			key = last;
		}
		for (int i = 0; i < d->nbi; i++)
			if (same_word(d, d->bi[i].a, key)) {
				Entry *e = find_entry(d, d->bi[i].b, 0);
				add_hit(d, d->bi[i].b, "", TAG_ASSOCIATION, d->bi[i].user, d->bi[i].weight, e ? e->src : d->rom);
			}
	}
	finish_hits(d);
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_engine5_Dictionary_jniSetCurrentLayout(JNIEnv *env,
		jobject thiz, jint id)
{
	Dict *d = dict_of(env, thiz);
	if (d)
		d->layout = id;
}

/* Copies the words of Dictionary.mHistory (newest first). */
JNIEXPORT void JNICALL Java_com_daltedex_smartinput_engine5_Dictionary_jniUpdateHistory(JNIEnv *env, jobject thiz)
{
	Dict *d = dict_of(env, thiz);
	if (!d)
		return;
	for (int i = 0; i < d->nhist; i++)
		free(d->hist[i]);
	d->nhist = 0;
	jobject list = (*env)->GetObjectField(env, thiz, (*env)->GetFieldID(env,
			(*env)->GetObjectClass(env, thiz), "mHistory", "Ljava/util/LinkedList;"));
	if (!list)
		return;
	jmethodID toArray = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "toArray", "()[Ljava/lang/Object;");
	jobjectArray items = (*env)->CallObjectMethod(env, list, toArray);
	int n = (*env)->GetArrayLength(env, items);
	for (int i = 0; i < n && d->nhist < MAX_HISTORY; i++) {
		jobject it = (*env)->GetObjectArrayElement(env, items, i);
		char *w = it ? item_word(env, it) : NULL;
		if (w)
			d->hist[d->nhist++] = w;
		(*env)->DeleteLocalRef(env, it);
	}
}

/* The traditional (to_trad) or simplified form of one character; NULL if the table has none. */
static const Trad *trad_of(Dict *d, const char *c, int n, int to_trad)
{
	for (int i = 0; i < d->ntr; i++) {
		if (to_trad) {
			if ((int) strlen(d->tr[i].simp) == n && !memcmp(d->tr[i].simp, c, n))
				return &d->tr[i];
		} else
			for (const char *t = d->tr[i].trad; *t; t += u8len(t))
				if (u8len(t) == n && !memcmp(t, c, n))
					return &d->tr[i];
	}
	return NULL;
}

/* The whole text converted with each character's first form, then one variant per other form. */
static jobjectArray convert(JNIEnv *env, jobject thiz, jstring text, int to_trad)
{
	Dict *d = dict_of(env, thiz);
	char *s = jstr(env, text);
	if (!d || !s) {
		free(s);
		return NULL;
	}
	size_t len = strlen(s);
	char *out[9];
	int nout = 1;
	out[0] = calloc(4 * len + 1, 1);
	for (const char *p = s; *p; p += u8len(p)) {
		int k = u8len(p);
		const Trad *t = trad_of(d, p, k, to_trad);
		const char *form = t ? (to_trad ? t->trad : t->simp) : p;
		strncat(out[0], form, t ? u8len(form) : k);
	}
	for (const char *p = s; *p && to_trad; p += u8len(p)) {
		const Trad *t = trad_of(d, p, u8len(p), 1);
		if (!t)
			continue;
		for (const char *alt = t->trad + u8len(t->trad); *alt && nout < 9; alt += u8len(alt)) {
			char *v = calloc(4 * len + 1, 1);
			for (const char *q = s; *q; q += u8len(q)) {
				const Trad *tq = trad_of(d, q, u8len(q), 1);
				if (q == p)
					strncat(v, alt, u8len(alt));
				else
					strncat(v, tq ? tq->trad : q, tq ? u8len(tq->trad) : u8len(q));
			}
			out[nout++] = v;
		}
	}
	jobjectArray a = str_array(env, out, nout, "java/lang/String");
	for (int i = 0; i < nout; i++)
		free(out[i]);
	free(s);
	return a;
}

JNIEXPORT jobjectArray JNICALL Java_com_daltedex_smartinput_engine5_Dictionary_jniSimpToTrad(JNIEnv *env,
		jobject thiz, jstring simp)
{
	return convert(env, thiz, simp, 1);
}

JNIEXPORT jobjectArray JNICALL Java_com_daltedex_smartinput_engine5_Dictionary_jniTradToSimp(JNIEnv *env,
		jobject thiz, jstring trad)
{
	return convert(env, thiz, trad, 0);
}

/* The readings of a word in the dictionary (syllables separated by spaces), else of a single
 * character all its readings, else the most frequent reading of each character. */
JNIEXPORT jobjectArray JNICALL Java_com_daltedex_smartinput_engine5_Dictionary_jniQueryChinesePronunciation(
		JNIEnv *env, jobject thiz, jstring chinese)
{
	Dict *d = dict_of(env, thiz);
	char *s = jstr(env, chinese);
	char *out[16];
	int nout = 0;
	if (d && s && *s) {
		const Entry *found[16];
		int nf = 0;
		for (int i = 0; i < d->nent && nf < 16; i++)
			if (!strcmp(d->ent[i].word, s))
				found[nf++] = &d->ent[i];
		for (int i = 1; i < nf; i++)
			for (int j = i; j > 0 && found[j]->freq > found[j - 1]->freq; j--) {
				const Entry *t = found[j];
				found[j] = found[j - 1];
				found[j - 1] = t;
			}
		for (int i = 0; i < nf; i++) {
			char *r = strdup(found[i]->spell);
			for (char *p = r; *p; p++)
				if (*p == '\'')
					*p = ' ';
			int dup = 0;
			for (int j = 0; j < nout; j++)
				dup |= !strcmp(out[j], r);
			if (dup)
				free(r);
			else
				out[nout++] = r;
		}
		if (!nout) {
			char buf[1024] = "";
			size_t n = 0;
			int ok = 1;
			for (const char *p = s; *p && ok; p += u8len(p)) {
				char r[64];
				ok = reading_of(d, p, u8len(p), r) && n + strlen(r) + 2 < sizeof buf;
				if (ok)
					n += sprintf(buf + n, "%s%s", n ? " " : "", r);
			}
			if (ok)
				out[nout++] = strdup(buf);
		}
	}
	jobjectArray a = str_array(env, out, nout, "java/lang/CharSequence");
	for (int i = 0; i < nout; i++)
		free(out[i]);
	free(s);
	return a;
}

JNIEXPORT jint JNICALL Java_com_daltedex_smartinput_engine5_Dictionary_jniImportUserDictionary(JNIEnv *env,
		jobject thiz, jlong descriptor)
{
	Dict *d = dict_of(env, thiz);
	Image *img = (Image *) (intptr_t) descriptor;
	if (!d || !img)
		return 0;
	char *copy = dupn(img->data ? img->data : "", img->len);
	int words = load_text(d, copy, img->len, 1, d->usr);
	free(copy);
	save_user(env, d);
	return words;
}

JNIEXPORT jint JNICALL Java_com_daltedex_smartinput_engine5_Dictionary_jniExportUserDictionary(JNIEnv *env,
		jobject thiz, jlong descriptor)
{
	Dict *d = dict_of(env, thiz);
	Image *img = (Image *) (intptr_t) descriptor;
	size_t len;
	int words;
	if (!d || !img)
		return 0;
	char *text = user_text(d, &len, &words);
	image_set(env, img, text, len);
	return words;
}

static int known(Dict *d, const char *s, int n)
{
	char *w = dupn(s, n);
	int k = find_entry(d, w, 0) != NULL;
	free(w);
	return k;
}

/* Learns the words of a text (letter runs; Chinese runs cut into the longest dictionary words):
 * with LTHINT_OPTION_ADD_WORD every word, else the known ones, go into the user image (contacts
 * with LTHINT_NAME), and each word is learned as following the one before. */
JNIEXPORT void JNICALL Java_com_daltedex_smartinput_engine5_Dictionary_jniLearnText(JNIEnv *env,
		jobject thiz, jstring text, jint flag)
{
	Dict *d = dict_of(env, thiz);
	char *s = jstr(env, text), *prev = NULL;
	if (!d || !s) {
		free(s);
		return;
	}
	int tag = (flag & LTHINT_NAME) ? TAG_CONTACT : TAG_USER;
	for (const char *p = s; *p; ) {
		int n = 0;
		if (is_letter(*p))
			while (is_letter(p[n]))
				n++;
		else if ((unsigned char) *p >= 0x80 && d->type != DICT_TYPE_WESTERN) {
			int chars = 0, best = u8len(p);
			for (int q = 0; p[q] && (unsigned char) p[q] >= 0x80 && chars < 8; chars++) {
				q += u8len(p + q);
				if (known(d, p, q))
					best = q;
			}
			n = best;
		}
		if (!n) {
			p += u8len(p);
			continue;
		}
		char *w = dupn(p, n);
		if ((flag & LTHINT_OPTION_ADD_WORD) || find_entry(d, w, 0))
			add_user(d, w, tag);
		if (prev)
			add_bigram(d, prev, w, 1, 1);
		free(prev);
		prev = w;
		p += n;
	}
	free(prev);
	free(s);
	save_user(env, d);
}

/* 0: equal, 1: one insertion, deletion or substitution apart, 2: further. */
static int edit_distance1(const char *a, const char *b)
{
	size_t la = strlen(a), lb = strlen(b);
	if (la > lb + 1 || lb > la + 1)
		return 2;
	size_t i = 0;
	while (i < la && i < lb && a[i] == b[i])
		i++;
	if (i == la && i == lb)
		return 0;
	if (la == lb)
		return strcmp(a + i + 1, b + i + 1) ? 2 : 1;
	return strcmp(la > lb ? a + i + 1 : a + i, la > lb ? b + i : b + i + 1) ? 2 : 1;
}

JNIEXPORT jobjectArray JNICALL Java_com_daltedex_smartinput_engine5_Dictionary_jniGetSpellCheckSuggestions(
		JNIEnv *env, jobject thiz, jstring original, jint max)
{
	Dict *d = dict_of(env, thiz);
	char *w = jstr(env, original);
	if (!d || !w) {
		free(w);
		return NULL;
	}
	lower(w);
	Hit *saved = d->hits;
	int nsaved = d->nhits, capsaved = d->caphits;
	d->hits = NULL;
	d->nhits = d->caphits = 0;
	for (int i = 0; i < d->nent; i++) {
		if (!all_letters(d->ent[i].word))
			continue;
		int dist = edit_distance1(d->ent[i].spell, w);
		if (dist < 2)
			entry_hit(d, &d->ent[i], "")->rank = dist;
	}
	finish_hits(d);
	int n = d->nhits < max ? d->nhits : max;
	char *words[n > 0 ? n : 1];
	for (int i = 0; i < n; i++)
		words[i] = d->hits[i].word;
	jobjectArray a = n > 0 ? str_array(env, words, n, "java/lang/String") : NULL;
	clear_results(d);
	free(d->hits);
	d->hits = saved;
	d->nhits = nsaved;
	d->caphits = capsaved;
	free(w);
	return a;
}

/* ---- Result (reads the hits of the Dictionary in mDict from mIndex on) ---- */

JNIEXPORT jboolean JNICALL Java_com_daltedex_smartinput_engine5_Result_jniHasNext(JNIEnv *env, jobject thiz)
{
	Dict *d = result_dict(env, thiz);
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mIndex", "I");
	return d && (*env)->GetIntField(env, thiz, f) < d->nhits ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jobject JNICALL Java_com_daltedex_smartinput_engine5_Result_jniNext(JNIEnv *env, jobject thiz, jobject item)
{
	Dict *d = result_dict(env, thiz);
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mIndex", "I");
	int i = (*env)->GetIntField(env, thiz, f);
	if (!d || i >= d->nhits || !item)
		return item;
	Hit *h = &d->hits[i];
	(*env)->SetIntField(env, thiz, f, i + 1);
	jmethodID set = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, item), "setData",
			"(Ljava/lang/String;JIJII)V");
	jstring w = (*env)->NewStringUTF(env, h->word);
	(*env)->CallVoidMethod(env, item, set, w, (jlong) (intptr_t) strdup(h->evid), h->tag,
			(jlong) (intptr_t) h->src, h->count, h->ncorr);
	(*env)->DeleteLocalRef(env, w);
	return item;
}

JNIEXPORT jobjectArray JNICALL Java_com_daltedex_smartinput_engine5_Result_getDisplayEvidence(JNIEnv *env, jobject thiz)
{
	Dict *d = result_dict(env, thiz);
	return split_array(env, d ? d->keys_evid : "");
}

JNIEXPORT jobjectArray JNICALL Java_com_daltedex_smartinput_engine5_Result_getFilterList(JNIEnv *env, jobject thiz)
{
	Dict *d = result_dict(env, thiz);
	return str_array(env, d ? d->filters : NULL, d ? d->nfilters : 0, "java/lang/String");
}

JNIEXPORT jcharArray JNICALL Java_com_daltedex_smartinput_engine5_Result_getNextBoPoMoFoTone(JNIEnv *env, jobject thiz)
{
	return (*env)->NewCharArray(env, 0);
}

/* ---- DictionaryItem (mNativeData: the matched letters, ' between syllables) ---- */

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_engine5_DictionaryItem_close(JNIEnv *env, jobject thiz)
{
	free((char *) (intptr_t) get_long(env, thiz, "mNativeData"));
	set_long(env, thiz, "mNativeData", 0);
}

JNIEXPORT jobjectArray JNICALL Java_com_daltedex_smartinput_engine5_DictionaryItem_getDisplayEvidence(JNIEnv *env,
		jobject thiz)
{
	return split_array(env, (char *) (intptr_t) get_long(env, thiz, "mNativeData"));
}

/* ---- image descriptors (mNativeDesc: the Image) ---- */

static void close_image(JNIEnv *env, jobject thiz)
{
	Image *img = (Image *) (intptr_t) get_long(env, thiz, "mNativeDesc");
	if (img)
		image_free(env, img);
	set_long(env, thiz, "mNativeDesc", 0);
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_engine5_imagedescriptor_BytesImageDescriptor_jniConstruct(
		JNIEnv *env, jobject thiz, jbyteArray data, jint type)
{
	size_t len = data ? (*env)->GetArrayLength(env, data) : 0;
	char *buf = malloc(len + 1);
	if (len)
		(*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) buf);
	Image *img = image_new(type, buf, len);
	img->obj = (*env)->NewWeakGlobalRef(env, thiz);
	set_long(env, thiz, "mNativeDesc", (jlong) (intptr_t) img);
	set_long(env, thiz, "mNativeData", (jlong) (intptr_t) buf);
}

JNIEXPORT jbyteArray JNICALL Java_com_daltedex_smartinput_engine5_imagedescriptor_BytesImageDescriptor_getData(
		JNIEnv *env, jobject thiz)
{
	Image *img = (Image *) (intptr_t) get_long(env, thiz, "mNativeDesc");
	jbyteArray a = (*env)->NewByteArray(env, img ? img->len : 0);
	if (img && img->len)
		(*env)->SetByteArrayRegion(env, a, 0, img->len, (const jbyte *) img->data);
	return a;
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_engine5_imagedescriptor_BytesImageDescriptor_close(
		JNIEnv *env, jobject thiz)
{
	close_image(env, thiz);
	set_long(env, thiz, "mNativeData", 0);
}

/* An FD or MMap descriptor: the image read from the file, written back there when writable. */
static void fd_image(JNIEnv *env, jobject thiz, int f, size_t size, int at_start, jint type)
{
	size_t got;
	char *buf = read_fd(f, size, &got, at_start);
	Image *img = image_new(type, buf, got);
	if (writable(type))
		img->fd = f;
	set_long(env, thiz, "mNativeDesc", (jlong) (intptr_t) img);
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_engine5_imagedescriptor_FDImageDescriptor_jniConstruct(
		JNIEnv *env, jobject thiz, jobject fd, jint size, jint type)
{
	int f = java_fd(env, fd);
	if (f < 0 || size < 0) {
		bad_arg(env, "Invalid file descriptor");
		return;
	}
	fd_image(env, thiz, f, size, 0, type);
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_engine5_imagedescriptor_FDImageDescriptor_close(
		JNIEnv *env, jobject thiz)
{
	close_image(env, thiz);
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_engine5_imagedescriptor_MMapImageDescriptor_jniConstruct(
		JNIEnv *env, jobject thiz, jobject fd, jint type)
{
	int f = java_fd(env, fd);
	struct stat st;
	if (f < 0 || fstat(f, &st) != 0) {
		bad_arg(env, "Invalid file descriptor");
		return;
	}
	fd_image(env, thiz, f, st.st_size, 1, type);
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_engine5_imagedescriptor_MMapImageDescriptor_close(
		JNIEnv *env, jobject thiz)
{
	close_image(env, thiz);
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_engine5_imagedescriptor_PathImageDescriptor_jniCreateNativeDescriptor(
		JNIEnv *env, jobject thiz, jstring path, jint type)
{
	char *p = jstr(env, path);
	if (!p)
		return;
	size_t got = 0;
	char *buf = NULL;
	int f = open(p, O_RDONLY);
	struct stat st;
	if (f >= 0 && fstat(f, &st) == 0)
		buf = read_fd(f, st.st_size, &got, 1);
	if (f >= 0)
		close(f);
	Image *img = image_new(type, buf ? buf : calloc(1, 1), got);
	if (writable(type))
		img->path = p;
	else
		free(p);
	set_long(env, thiz, "mNativeDesc", (jlong) (intptr_t) img);
}

JNIEXPORT void JNICALL Java_com_daltedex_smartinput_engine5_imagedescriptor_PathImageDescriptor_jniReleaseNativeDescriptor(
		JNIEnv *env, jobject thiz)
{
	close_image(env, thiz);
}
