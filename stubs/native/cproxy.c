/*
 * Stand-in for libcproxy, the SDK's native proxy engine, which cannot be had here. It implements the
 * native methods of com.mireto.cproxy.CProxyJNI as a plain loopback forwarding HTTP proxy: init()
 * listens on 127.0.0.1 (a free port, which getPort() returns) and forwards plain requests with an
 * absolute URI (adding "Via: 1.1 cproxy") and CONNECT tunnels; check() is 0 while it runs; shutdown()
 * stops it. There is no TLS termination: genKeysAndCerts() returns null and enableSSL()/disableSSL()
 * return -1. Values set with setValue() are read back by getValueByString(); the other setters keep
 * nothing that is read. Host names are looked up in the JVM's jdk.net.hosts.file first, as the JVM does.
 */
#include <jni.h>
#include <netdb.h>
#include <netinet/in.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <unistd.h>
#include <arpa/inet.h>

#define TAGS 256
#define HEAD_MAX 16384
#define BAD_GATEWAY "HTTP/1.1 502 Bad Gateway\r\n\r\n"
#define ESTABLISHED "HTTP/1.1 200 Connection Established\r\n\r\n"

static int values[TAGS];
static volatile int listen_fd = -1;
static int port = -1;
static char hosts_file[1024];

/* Connects to host:port, looking the name up in the hosts file first. */
static int connect_to(const char *host, const char *service) {
    char address[256] = "";
    if (hosts_file[0]) {
        FILE *f = fopen(hosts_file, "r");
        char line[512];
        while (f && !address[0] && fgets(line, sizeof line, f)) {
            char *save, *ip = strtok_r(line, " \t\r\n", &save), *name;
            if (!ip || ip[0] == '#') continue;
            while ((name = strtok_r(NULL, " \t\r\n", &save)) != NULL) {
                if (strcasecmp(name, host) == 0) {
                    snprintf(address, sizeof address, "%s", ip);
                    break;
                }
            }
        }
        if (f) fclose(f);
    }
    struct addrinfo hints = {0}, *res, *ai;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(address[0] ? address : host, service, &hints, &res) != 0) return -1;
    int fd = -1;
    for (ai = res; ai; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) break;
        if (fd >= 0) close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    return fd;
}

static int send_all(int fd, const char *buf, size_t len) {
    while (len > 0) {
        ssize_t n = send(fd, buf, len, MSG_NOSIGNAL);
        if (n <= 0) return -1;
        buf += n;
        len -= (size_t) n;
    }
    return 0;
}

/* Copies bytes both ways until either side closes. */
static void relay(int a, int b) {
    struct pollfd fds[2] = {{a, POLLIN, 0}, {b, POLLIN, 0}};
    char buf[16384];
    while (poll(fds, 2, -1) > 0) {
        for (int i = 0; i < 2; i++) {
            if (fds[i].revents & (POLLIN | POLLHUP | POLLERR)) {
                ssize_t n = recv(fds[i].fd, buf, sizeof buf, 0);
                if (n <= 0 || send_all(fds[1 - i].fd, buf, (size_t) n) != 0) return;
            }
        }
    }
}

static void *serve(void *arg) {
    int client = (int) (long) arg, upstream = -1;
    char head[HEAD_MAX + 1];
    size_t len = 0;
    char *end = NULL;
    while (!end && len < HEAD_MAX) {
        ssize_t n = recv(client, head + len, HEAD_MAX - len, 0);
        if (n <= 0) goto done;
        len += (size_t) n;
        head[len] = 0;
        end = strstr(head, "\r\n\r\n");
    }
    char method[32], target[2048], version[32];
    if (!end || sscanf(head, "%31s %2047s %31s", method, target, version) != 3) goto done;
    char *line_end = strstr(head, "\r\n");
    if (strcmp(method, "CONNECT") == 0) {
        char *colon = strrchr(target, ':');
        if (!colon) goto done;
        *colon = 0;
        upstream = connect_to(target, colon + 1);
        if (upstream < 0) {
            send_all(client, BAD_GATEWAY, strlen(BAD_GATEWAY));
            goto done;
        }
        send_all(client, ESTABLISHED, strlen(ESTABLISHED));
        size_t rest = len - (size_t) (end + 4 - head);
        if (rest > 0 && send_all(upstream, end + 4, rest) != 0) goto done;
    } else {
        if (strncasecmp(target, "http://", 7) != 0) goto done;
        char *authority = target + 7, *path = strchr(authority, '/');
        char host[1024], service[16] = "80";
        size_t host_len = path ? (size_t) (path - authority) : strlen(authority);
        if (host_len >= sizeof host) goto done;
        memcpy(host, authority, host_len);
        host[host_len] = 0;
        char *colon = strrchr(host, ':');
        if (colon) {
            *colon = 0;
            snprintf(service, sizeof service, "%s", colon + 1);
        }
        upstream = connect_to(host, service);
        if (upstream < 0) {
            send_all(client, BAD_GATEWAY, strlen(BAD_GATEWAY));
            goto done;
        }
        char first[4096];
        int n = snprintf(first, sizeof first, "%s %s %s\r\nVia: 1.1 cproxy", method, path ? path : "/", version);
        if (n < 0 || (size_t) n >= sizeof first || send_all(upstream, first, (size_t) n) != 0
                || send_all(upstream, line_end, len - (size_t) (line_end - head)) != 0) goto done;
    }
    relay(client, upstream);
done:
    if (upstream >= 0) close(upstream);
    close(client);
    return NULL;
}

static void *accept_loop(void *arg) {
    int fd = (int) (long) arg;
    for (;;) {
        int client = accept(fd, NULL, NULL);
        if (client < 0) break;
        pthread_t t;
        if (pthread_create(&t, NULL, serve, (void *) (long) client) == 0) {
            pthread_detach(t);
        } else {
            close(client);
        }
    }
    return NULL;
}

#define JNI(type, name) JNIEXPORT type JNICALL Java_com_mireto_cproxy_CProxyJNI_##name

JNI(jint, init)(JNIEnv *env, jclass cls) {
    if (listen_fd >= 0) return 0;
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring path = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "jdk.net.hosts.file"));
    hosts_file[0] = 0;
    if (path) {
        const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
        snprintf(hosts_file, sizeof hosts_file, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, path, chars);
    }
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    struct sockaddr_in addr = {0};
    socklen_t addr_len = sizeof addr;
    addr.sin_family = AF_INET;
    addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    if (fd < 0 || bind(fd, (struct sockaddr *) &addr, sizeof addr) != 0 || listen(fd, 64) != 0
            || getsockname(fd, (struct sockaddr *) &addr, &addr_len) != 0) {
        if (fd >= 0) close(fd);
        return -1;
    }
    pthread_t t;
    if (pthread_create(&t, NULL, accept_loop, (void *) (long) fd) != 0) {
        close(fd);
        return -1;
    }
    pthread_detach(t);
    port = ntohs(addr.sin_port);
    listen_fd = fd;
    return 0;
}

JNI(jint, getPort)(JNIEnv *env, jclass cls) { return listen_fd >= 0 ? port : -1; }

JNI(jint, check)(JNIEnv *env, jclass cls, jint tag) { return listen_fd >= 0 ? 0 : 1; }

JNI(jint, shutdown)(JNIEnv *env, jclass cls) {
    int fd = listen_fd;
    listen_fd = -1;
    if (fd >= 0) {
        shutdown(fd, SHUT_RDWR);
        close(fd);
    }
    return 0;
}

JNI(jint, setValue)(JNIEnv *env, jclass cls, jint tag, jint val) {
    if (tag < 0 || tag >= TAGS) return -1;
    values[tag] = val;
    return 0;
}

JNI(jint, getValueByString)(JNIEnv *env, jclass cls, jint tag, jstring id) {
    return tag >= 0 && tag < TAGS ? values[tag] : -1;
}

JNI(jobjectArray, genKeysAndCerts)(JNIEnv *env, jclass cls, jobjectArray hosts, jstring hash, jstring key, jstring crt, jstring alt) {
    return NULL;
}

JNI(jint, enableSSL)(JNIEnv *env, jclass cls, jstring key, jstring crt) { return -1; }
JNI(jint, disableSSL)(JNIEnv *env, jclass cls) { return -1; }

JNI(void, setDeviceNetworkInfo)(JNIEnv *env, jclass cls, jint type, jint subtype, jint mcc, jint mnc) {}
JNI(void, setString)(JNIEnv *env, jclass cls, jint tag, jstring val) {}
JNI(void, reportMetricsPlaceholder)(JNIEnv *env, jclass cls, jint id, jstring host, jint flags, jstring url, jint method,
                                    jint cpxmethod, jlongArray t, jlongArray tr, jlongArray status, jlongArray ssl, jstring json) {}
JNI(void, setReportMetricsInfo)(JNIEnv *env, jclass cls, jstring c, jstring m) {}
JNI(void, setServerTime)(JNIEnv *env, jclass cls, jlong time) {}
JNI(void, reportSuspendedPlaceholder)(JNIEnv *env, jclass cls, jstring message, jstring info) {}
JNI(void, setReportSuspendedInfo)(JNIEnv *env, jclass cls, jstring c, jstring m) {}
JNI(void, setDebuglogFile)(JNIEnv *env, jclass cls, jstring path) {}
JNI(void, setSyslogFile)(JNIEnv *env, jclass cls, jstring path) {}
JNI(jboolean, setServerList)(JNIEnv *env, jclass cls, jobjectArray list) { return JNI_TRUE; }
JNI(jboolean, setTLSProxyList)(JNIEnv *env, jclass cls, jobjectArray list) { return JNI_TRUE; }
JNI(void, refreshListener)(JNIEnv *env, jclass cls) {}
JNI(void, setClientKey)(JNIEnv *env, jclass cls, jstring key) {}
