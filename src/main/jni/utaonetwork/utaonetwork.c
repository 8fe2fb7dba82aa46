/*
 * libutaonetwork: the chat socket under service/MessageMoudle and service/NetTransWork.
 *
 * connect(host, port) dials a TCP connection (closing the one before) and starts one reader thread
 * for it. The reader takes whole frames (a big-endian int32 length that counts itself, then the
 * rest) and hands each to processResp(byte[], int) of the object that last called connect. When
 * the current connection ends it calls processError(-3001) on that object; Java may call connect
 * again from inside that callback. send(bytes, len) writes the whole frame.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/socket.h>

#define CONNECT_TIMEOUT_MS 5000
#define MAX_FRAME (4 * 1024 * 1024)
#define ERR_CONNECT (-1)
#define ERR_NOT_CONNECTED (-2)
#define ERR_SEND (-3)
#define ERR_LOST (-3001)

/* One per Java class: its current socket and the object that callbacks go to. */
typedef struct {
	pthread_mutex_t lock;
	int sock;
	jobject target;
	jmethodID resp;
	jmethodID error;
} link_t;

typedef struct {
	link_t *link;
	int sock;
} reader_t;

static JavaVM *vm;
static link_t moudle = { PTHREAD_MUTEX_INITIALIZER, -1, NULL, NULL, NULL };
static link_t work = { PTHREAD_MUTEX_INITIALIZER, -1, NULL, NULL, NULL };

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved)
{
	vm = jvm;
	return JNI_VERSION_1_6;
}

static int dial(const char *host, int port)
{
	struct addrinfo hints, *res, *ai;
	char service[16];
	int fd = -1;

	memset(&hints, 0, sizeof hints);
	hints.ai_family = AF_UNSPEC;
	hints.ai_socktype = SOCK_STREAM;
	snprintf(service, sizeof service, "%d", port);
	if (getaddrinfo(host, service, &hints, &res) != 0)
		return -1;
	for (ai = res; ai != NULL && fd < 0; ai = ai->ai_next) {
		int flags, err = 0;
		socklen_t len = sizeof err;
		struct pollfd p;

		fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
		if (fd < 0)
			continue;
		/* non-blocking connect, so a dead address costs CONNECT_TIMEOUT_MS at most */
		flags = fcntl(fd, F_GETFL, 0);
		fcntl(fd, F_SETFL, flags | O_NONBLOCK);
		if (connect(fd, ai->ai_addr, ai->ai_addrlen) < 0) {
			p.fd = fd;
			p.events = POLLOUT;
			if (errno != EINPROGRESS || poll(&p, 1, CONNECT_TIMEOUT_MS) != 1
					|| getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len) < 0 || err != 0) {
				close(fd);
				fd = -1;
				continue;
			}
		}
		fcntl(fd, F_SETFL, flags);
	}
	freeaddrinfo(res);
	return fd;
}

static int read_all(int fd, unsigned char *buf, int len)
{
	int got = 0;
	while (got < len) {
		ssize_t n = recv(fd, buf + got, len - got, 0);
		if (n < 0 && errno == EINTR)
			continue;
		if (n <= 0)
			return -1;
		got += n;
	}
	return 0;
}

/* A local reference to the callbacks' object, or NULL. */
static jobject target(JNIEnv *env, link_t *link)
{
	jobject obj;
	pthread_mutex_lock(&link->lock);
	obj = link->target ? (*env)->NewLocalRef(env, link->target) : NULL;
	pthread_mutex_unlock(&link->lock);
	return obj;
}

static void *reader(void *arg)
{
	reader_t r = *(reader_t *) arg;
	link_t *link = r.link;
	JNIEnv *env;
	unsigned char head[4];
	int current;

	free(arg);
	if ((*vm)->AttachCurrentThread(vm, (void **) &env, NULL) != JNI_OK)
		return NULL;
	for (;;) {
		unsigned char *frame;
		jbyteArray bytes;
		jobject obj;
		int len;

		if (read_all(r.sock, head, 4) < 0)
			break;
		len = (head[0] << 24) | (head[1] << 16) | (head[2] << 8) | head[3];
		if (len < 16 || len > MAX_FRAME)
			break;
		frame = malloc(len);
		if (frame == NULL)
			break;
		memcpy(frame, head, 4);
		if (read_all(r.sock, frame + 4, len - 4) < 0) {
			free(frame);
			break;
		}
		bytes = (*env)->NewByteArray(env, len);
		(*env)->SetByteArrayRegion(env, bytes, 0, len, (jbyte *) frame);
		free(frame);
		obj = target(env, link);
		if (obj != NULL) {
			(*env)->CallVoidMethod(env, obj, link->resp, bytes, len);
			if ((*env)->ExceptionCheck(env)) {
				(*env)->ExceptionDescribe(env);
				(*env)->ExceptionClear(env);
			}
			(*env)->DeleteLocalRef(env, obj);
		}
		(*env)->DeleteLocalRef(env, bytes);
	}
	/* Only the current connection's end is reported; one that connect replaced ends quietly. */
	pthread_mutex_lock(&link->lock);
	current = link->sock == r.sock;
	if (current)
		link->sock = -1;
	close(r.sock);
	pthread_mutex_unlock(&link->lock);
	if (current) {
		jobject obj = target(env, link);
		if (obj != NULL) {
			(*env)->CallVoidMethod(env, obj, link->error, ERR_LOST);
			if ((*env)->ExceptionCheck(env)) {
				(*env)->ExceptionDescribe(env);
				(*env)->ExceptionClear(env);
			}
			(*env)->DeleteLocalRef(env, obj);
		}
	}
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

static jint do_connect(JNIEnv *env, jobject thiz, link_t *link, jstring host, jint port)
{
	const char *name;
	reader_t *r;
	pthread_t thread;
	jclass cls;
	int fd;

	if (host == NULL)
		return ERR_CONNECT;
	name = (*env)->GetStringUTFChars(env, host, NULL);
	fd = dial(name, port);
	(*env)->ReleaseStringUTFChars(env, host, name);
	if (fd < 0)
		return ERR_CONNECT;

	cls = (*env)->GetObjectClass(env, thiz);
	pthread_mutex_lock(&link->lock);
	if (link->target != NULL)
		(*env)->DeleteGlobalRef(env, link->target);
	link->target = (*env)->NewGlobalRef(env, thiz);
	link->resp = (*env)->GetMethodID(env, cls, "processResp", "([BI)V");
	link->error = (*env)->GetMethodID(env, cls, "processError", "(I)V");
	/* the reader of the old socket wakes up, sees it is no longer current and closes it */
	if (link->sock >= 0)
		shutdown(link->sock, SHUT_RDWR);
	link->sock = fd;
	pthread_mutex_unlock(&link->lock);
	(*env)->DeleteLocalRef(env, cls);

	r = malloc(sizeof *r);
	r->link = link;
	r->sock = fd;
	if (pthread_create(&thread, NULL, reader, r) != 0) {
		free(r);
		return ERR_CONNECT;
	}
	pthread_detach(thread);
	return 0;
}

static jint do_send(JNIEnv *env, link_t *link, jbyteArray msg, jint len)
{
	jbyte *data;
	int sent = 0;

	if (msg == NULL || len < 0 || len > (*env)->GetArrayLength(env, msg))
		return ERR_SEND;
	data = (*env)->GetByteArrayElements(env, msg, NULL);
	/* held while writing, so the reader does not close the socket under a send */
	pthread_mutex_lock(&link->lock);
	if (link->sock < 0) {
		sent = ERR_NOT_CONNECTED;
	} else {
		while (sent < len) {
			ssize_t n = send(link->sock, data + sent, len - sent, MSG_NOSIGNAL);
			if (n < 0 && errno == EINTR)
				continue;
			if (n <= 0) {
				sent = ERR_SEND;
				break;
			}
			sent += n;
		}
	}
	pthread_mutex_unlock(&link->lock);
	(*env)->ReleaseByteArrayElements(env, msg, data, JNI_ABORT);
	return sent;
}

JNIEXPORT jint JNICALL Java_com_galsato_service_MessageMoudle_connect(JNIEnv *env, jobject thiz,
		jstring ip, jint port)
{
	return do_connect(env, thiz, &moudle, ip, port);
}

JNIEXPORT jint JNICALL Java_com_galsato_service_MessageMoudle_send(JNIEnv *env, jobject thiz,
		jbyteArray msg, jint len)
{
	return do_send(env, &moudle, msg, len);
}

JNIEXPORT jint JNICALL Java_com_galsato_service_NetTransWork_connect(JNIEnv *env, jobject thiz,
		jstring host, jint port)
{
	return do_connect(env, thiz, &work, host, port);
}

JNIEXPORT jint JNICALL Java_com_galsato_service_NetTransWork_send(JNIEnv *env, jobject thiz,
		jbyteArray msg, jint len)
{
	return do_send(env, &work, msg, len);
}
