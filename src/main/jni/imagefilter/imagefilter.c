/*
 * libimagefilter: the filters under tools/imagefilter/ImageFilterNative.
 *
 * Each native rewrites the Bitmap it is given in place: it reads the pixels with
 * Bitmap.getPixels into an int[] (ARGB, one int a pixel), works on them and writes them back
 * with Bitmap.setPixels (libjnigraphics doesn't exist off a device). Alpha is kept. Each effect is
 * the one the filter's name gives, plainly: a tone curve, a tint, a blur or a vignette.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	int w, h;
	unsigned int *px;
	jintArray array;
} image_t;

static int clamp(int v)
{
	return v < 0 ? 0 : (v > 255 ? 255 : v);
}

#define A(p) ((p) >> 24 & 0xff)
#define R(p) ((p) >> 16 & 0xff)
#define G(p) ((p) >> 8 & 0xff)
#define B(p) ((p) & 0xff)

static unsigned int argb(unsigned int a, int r, int g, int b)
{
	return a << 24 | (unsigned int) clamp(r) << 16 | (unsigned int) clamp(g) << 8 | (unsigned int) clamp(b);
}

/* The pixels of the bitmap; 0 when they cannot be read (the Java exception stays pending). */
static int lock(JNIEnv *env, jobject bitmap, image_t *img)
{
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	img->w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
	img->h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
	if ((*env)->ExceptionCheck(env) || img->w <= 0 || img->h <= 0)
		return 0;
	img->array = (*env)->NewIntArray(env, img->w * img->h);
	if (img->array == NULL)
		return 0;
	(*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
			img->array, 0, img->w, 0, 0, img->w, img->h);
	if ((*env)->ExceptionCheck(env))
		return 0;
	img->px = malloc(sizeof(unsigned int) * img->w * img->h);
	if (img->px == NULL)
		return 0;
	(*env)->GetIntArrayRegion(env, img->array, 0, img->w * img->h, (jint *) img->px);
	return 1;
}

/* Writes the pixels back into the bitmap and frees them. */
static void unlock(JNIEnv *env, jobject bitmap, image_t *img)
{
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	(*env)->SetIntArrayRegion(env, img->array, 0, img->w * img->h, (jint *) img->px);
	(*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
			img->array, 0, img->w, 0, 0, img->w, img->h);
	free(img->px);
	(*env)->DeleteLocalRef(env, img->array);
}

static int luma(unsigned int p)
{
	return (R(p) * 299 + G(p) * 587 + B(p) * 114) / 1000;
}

/* A smooth S-curve around the middle grey; k > 0 adds contrast. */
static int scurve(int v, float k)
{
	float x = v / 255.0f - 0.5f;
	return (int) ((0.5f + x + k * x * (0.25f - x * x) * 4.0f) * 255.0f + 0.5f);
}

/* Moves each channel away from the pixel's grey by factor s (1 keeps it). */
static void saturate(int *r, int *g, int *b, float s)
{
	int l = (*r * 299 + *g * 587 + *b * 114) / 1000;
	*r = l + (int) ((*r - l) * s);
	*g = l + (int) ((*g - l) * s);
	*b = l + (int) ((*b - l) * s);
}

/* 0 at the centre, 1 at the corners. */
static float corner(const image_t *img, int x, int y)
{
	float dx = (x - img->w / 2.0f) / (img->w / 2.0f);
	float dy = (y - img->h / 2.0f) / (img->h / 2.0f);
	return (dx * dx + dy * dy) / 2.0f;
}

/* A repeatable noise in -n..n: film grain and TV snow. */
static int noise(unsigned int *seed, int n)
{
	*seed = *seed * 1103515245u + 12345u;
	return (int) (*seed >> 16 & 0x7fff) % (2 * n + 1) - n;
}

/* A box blur of the given radius, rows then columns, into a new buffer (NULL without memory). */
static unsigned int *blur(const image_t *img, int radius)
{
	int w = img->w, h = img->h, x, y, i;
	unsigned int *tmp = malloc(sizeof(unsigned int) * w * h);
	unsigned int *out = malloc(sizeof(unsigned int) * w * h);
	if (tmp == NULL || out == NULL) {
		free(tmp);
		free(out);
		return NULL;
	}
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			int r = 0, g = 0, b = 0, n = 0;
			for (i = x - radius; i <= x + radius; i++) {
				unsigned int p = img->px[y * w + (i < 0 ? 0 : (i >= w ? w - 1 : i))];
				r += R(p); g += G(p); b += B(p); n++;
			}
			tmp[y * w + x] = argb(A(img->px[y * w + x]), r / n, g / n, b / n);
		}
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			int r = 0, g = 0, b = 0, n = 0;
			for (i = y - radius; i <= y + radius; i++) {
				unsigned int p = tmp[(i < 0 ? 0 : (i >= h ? h - 1 : i)) * w + x];
				r += R(p); g += G(p); b += B(p); n++;
			}
			out[y * w + x] = argb(A(tmp[y * w + x]), r / n, g / n, b / n);
		}
	free(tmp);
	return out;
}

/* 时尚黑白: grey with a strong contrast curve. */
JNIEXPORT void JNICALL Java_com_galsato_tools_imagefilter_ImageFilterNative_IFBW(JNIEnv *env, jclass cls, jobject bitmap)
{
	image_t img;
	int i;
	if (!lock(env, bitmap, &img))
		return;
	for (i = 0; i < img.w * img.h; i++) {
		int l = clamp(scurve(luma(img.px[i]), 0.8f));
		img.px[i] = argb(A(img.px[i]), l, l, l);
	}
	unlock(env, bitmap, &img);
}

/* 美白: smooths the skin (a blur of radius skinSmoothDelta, blended in where the pixel is close to
 * it, so edges stay) and lightens by skinSmoothRatio towards white. */
JNIEXPORT void JNICALL Java_com_galsato_tools_imagefilter_ImageFilterNative_Beauty(JNIEnv *env, jclass cls, jobject bitmap,
		jfloat skinSmoothRatio, jfloat skinSmoothDelta)
{
	image_t img;
	unsigned int *soft;
	int i, radius = skinSmoothDelta < 1 ? 1 : (int) skinSmoothDelta;
	if (!lock(env, bitmap, &img))
		return;
	soft = blur(&img, radius);
	for (i = 0; i < img.w * img.h; i++) {
		unsigned int p = img.px[i];
		int r = R(p), g = G(p), b = B(p);
		if (soft != NULL) {
			unsigned int s = soft[i];
			int d = abs(luma(s) - luma(p));
			float k = d > 40 ? 0.0f : 0.7f * (1.0f - d / 40.0f);
			r += (int) ((R(s) - r) * k);
			g += (int) ((G(s) - g) * k);
			b += (int) ((B(s) - b) * k);
		}
		r += (int) ((255 - r) * skinSmoothRatio);
		g += (int) ((255 - g) * skinSmoothRatio);
		b += (int) ((255 - b) * skinSmoothRatio);
		img.px[i] = argb(A(p), r, g, b);
	}
	free(soft);
	unlock(env, bitmap, &img);
}

/* 彩色的梦: brighter, more saturated colours shifted towards pink and violet. */
JNIEXPORT void JNICALL Java_com_galsato_tools_imagefilter_ImageFilterNative_IFColor(JNIEnv *env, jclass cls, jobject bitmap)
{
	image_t img;
	int i;
	if (!lock(env, bitmap, &img))
		return;
	for (i = 0; i < img.w * img.h; i++) {
		unsigned int p = img.px[i];
		int r = R(p) + 20, g = G(p), b = B(p) + 30;
		saturate(&r, &g, &b, 1.5f);
		img.px[i] = argb(A(p), r + 10, g + 10, b + 10);
	}
	unlock(env, bitmap, &img);
}

/* 湖光掠影: a cool lake grade: blue-green shadows, softened reds, a gentle contrast curve. */
JNIEXPORT void JNICALL Java_com_galsato_tools_imagefilter_ImageFilterNative_IFCurve2(JNIEnv *env, jclass cls, jobject bitmap)
{
	image_t img;
	int i;
	if (!lock(env, bitmap, &img))
		return;
	for (i = 0; i < img.w * img.h; i++) {
		unsigned int p = img.px[i];
		int r = scurve(R(p), 0.3f) * 9 / 10;
		int g = scurve(G(p), 0.3f) + (255 - G(p)) / 12;
		int b = scurve(B(p), 0.3f) + (255 - B(p)) / 5;
		img.px[i] = argb(A(p), r, g, b);
	}
	unlock(env, bitmap, &img);
}

/* 绚丽秋日, first pass: warm orange curves, reds and yellows up, blues down. */
JNIEXPORT void JNICALL Java_com_galsato_tools_imagefilter_ImageFilterNative_IFFall1(JNIEnv *env, jclass cls, jobject bitmap)
{
	image_t img;
	int i;
	if (!lock(env, bitmap, &img))
		return;
	for (i = 0; i < img.w * img.h; i++) {
		unsigned int p = img.px[i];
		int r = R(p) + (255 - R(p)) / 4, g = G(p) + (255 - G(p)) / 12, b = B(p) * 3 / 4;
		img.px[i] = argb(A(p), r, g, b);
	}
	unlock(env, bitmap, &img);
}

/* 绚丽秋日, second pass: more contrast and colour, a golden lift in the highlights. */
JNIEXPORT void JNICALL Java_com_galsato_tools_imagefilter_ImageFilterNative_IFFall2(JNIEnv *env, jclass cls, jobject bitmap)
{
	image_t img;
	int i;
	if (!lock(env, bitmap, &img))
		return;
	for (i = 0; i < img.w * img.h; i++) {
		unsigned int p = img.px[i];
		int r = scurve(R(p), 0.4f), g = scurve(G(p), 0.4f), b = scurve(B(p), 0.4f);
		int l = luma(p);
		saturate(&r, &g, &b, 1.2f);
		if (l > 128) {
			r += (l - 128) / 8;
			g += (l - 128) / 12;
		}
		img.px[i] = argb(A(p), r, g, b);
	}
	unlock(env, bitmap, &img);
}

/* 老电视: sepia, dark scan lines every other row, snow and darker corners. */
JNIEXPORT void JNICALL Java_com_galsato_tools_imagefilter_ImageFilterNative_IFOldTV(JNIEnv *env, jclass cls, jobject bitmap)
{
	image_t img;
	unsigned int seed = 7;
	int x, y;
	if (!lock(env, bitmap, &img))
		return;
	for (y = 0; y < img.h; y++)
		for (x = 0; x < img.w; x++) {
			unsigned int p = img.px[y * img.w + x];
			int l = luma(p) + noise(&seed, 24);
			float dark = (y % 2 ? 0.75f : 1.0f) * (1.0f - 0.4f * corner(&img, x, y));
			img.px[y * img.w + x] = argb(A(p), (int) ((l + 40) * dark), (int) ((l + 20) * dark), (int) ((l - 20) * dark));
		}
	unlock(env, bitmap, &img);
}

/* 一米阳光: a warm, bright sunlight grade with a glow from the top left. */
JNIEXPORT void JNICALL Java_com_galsato_tools_imagefilter_ImageFilterNative_IFNewSunShine(JNIEnv *env, jclass cls, jobject bitmap)
{
	image_t img;
	int x, y;
	if (!lock(env, bitmap, &img))
		return;
	for (y = 0; y < img.h; y++)
		for (x = 0; x < img.w; x++) {
			unsigned int p = img.px[y * img.w + x];
			float dx = (float) x / img.w, dy = (float) y / img.h;
			float glow = 1.0f - sqrtf(dx * dx + dy * dy) / 1.4143f;
			int sun = (int) (70 * glow * glow);
			img.px[y * img.w + x] = argb(A(p), R(p) + 25 + sun, G(p) + 15 + sun * 4 / 5, B(p) - 10 + sun / 3);
		}
	unlock(env, bitmap, &img);
}

/* 传统LOMO: punchy colours and contrast, yellow highlights, cyan shadows, dark corners. */
JNIEXPORT void JNICALL Java_com_galsato_tools_imagefilter_ImageFilterNative_IFLomo(JNIEnv *env, jclass cls, jobject bitmap)
{
	image_t img;
	int x, y;
	if (!lock(env, bitmap, &img))
		return;
	for (y = 0; y < img.h; y++)
		for (x = 0; x < img.w; x++) {
			unsigned int p = img.px[y * img.w + x];
			int r = scurve(R(p), 0.7f), g = scurve(G(p), 0.7f), b = scurve(B(p), 0.5f);
			float v = 1.0f - 0.7f * corner(&img, x, y);
			saturate(&r, &g, &b, 1.3f);
			b = b * 9 / 10 + 12;
			img.px[y * img.w + x] = argb(A(p), (int) (r * v), (int) (g * v), (int) (b * v));
		}
	unlock(env, bitmap, &img);
}

/* 移轴: a sharp band across the middle third, blurring more and more towards the top and bottom. */
JNIEXPORT void JNICALL Java_com_galsato_tools_imagefilter_ImageFilterNative_IFTiltShift(JNIEnv *env, jclass cls, jobject bitmap)
{
	image_t img;
	unsigned int *soft;
	int x, y, radius;
	if (!lock(env, bitmap, &img))
		return;
	radius = (img.w < img.h ? img.w : img.h) / 40;
	soft = blur(&img, radius < 2 ? 2 : radius);
	if (soft != NULL) {
		for (y = 0; y < img.h; y++) {
			float d = fabsf(y - img.h / 2.0f) / (img.h / 2.0f);
			float k = d < 0.33f ? 0.0f : (d - 0.33f) / 0.34f;
			if (k > 1.0f)
				k = 1.0f;
			for (x = 0; x < img.w; x++) {
				unsigned int p = img.px[y * img.w + x], s = soft[y * img.w + x];
				img.px[y * img.w + x] = argb(A(p), R(p) + (int) ((R(s) - R(p)) * k),
						G(p) + (int) ((G(s) - G(p)) * k), B(p) + (int) ((B(s) - B(p)) * k));
			}
		}
		free(soft);
	}
	unlock(env, bitmap, &img);
}

/* 胶片: a film stock: lifted blacks, muted colours, a green-cyan cast in the shadows, grain. */
JNIEXPORT void JNICALL Java_com_galsato_tools_imagefilter_ImageFilterNative_IFFilm(JNIEnv *env, jclass cls, jobject bitmap)
{
	image_t img;
	unsigned int seed = 11;
	int i;
	if (!lock(env, bitmap, &img))
		return;
	for (i = 0; i < img.w * img.h; i++) {
		unsigned int p = img.px[i];
		int r = 30 + R(p) * 200 / 255, g = 30 + G(p) * 205 / 255, b = 35 + B(p) * 190 / 255;
		int n = noise(&seed, 10), l = luma(p);
		saturate(&r, &g, &b, 0.75f);
		if (l < 100) {
			g += (100 - l) / 10;
			b += (100 - l) / 8;
		}
		img.px[i] = argb(A(p), r + n, g + n, b + n);
	}
	unlock(env, bitmap, &img);
}
