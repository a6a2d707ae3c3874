/*
 * Native library "plugins" behind com.garbevan.api.jni.Native: IPv4 datagram sockets through
 * plain POSIX calls. A socket is named by its file descriptor; failures return -1 (0 from
 * OpenDatagramSocket, null from the String methods).
 */
#include <jni.h>
#include <string.h>
#include <stdio.h>
#include <unistd.h>
#include <sys/types.h>
#include <sys/time.h>
#include <sys/socket.h>
#include <sys/ioctl.h>
#include <net/if.h>
#include <netinet/in.h>
#include <arpa/inet.h>

/* same size as AsyncUdpSocket.PACKET_SIZE */
#define PACKET_SIZE 9216

static int toAddress(const char *ip, int port, struct sockaddr_in *addr) {
	memset(addr, 0, sizeof(*addr));
	addr->sin_family = AF_INET;
	addr->sin_port = htons((unsigned short) port);
	return inet_pton(AF_INET, ip, &addr->sin_addr) == 1 ? 0 : -1;
}

static int localAddress(int fd, struct sockaddr_in *addr) {
	socklen_t len = sizeof(*addr);
	memset(addr, 0, sizeof(*addr));
	return getsockname(fd, (struct sockaddr *) addr, &len);
}

JNIEXPORT jint JNICALL Java_com_garbevan_api_jni_Native_OpenDatagramSocket(JNIEnv *env, jclass cls) {
	int fd = socket(AF_INET, SOCK_DGRAM, 0);
	return fd < 0 ? 0 : fd;
}

JNIEXPORT jint JNICALL Java_com_garbevan_api_jni_Native_Bind(JNIEnv *env, jclass cls, jbyteArray address, jint port, jint fd) {
	char ip[INET_ADDRSTRLEN];
	struct sockaddr_in addr;
	jsize len = (*env)->GetArrayLength(env, address);
	if (len >= (jsize) sizeof(ip)) {
		return -1;
	}
	(*env)->GetByteArrayRegion(env, address, 0, len, (jbyte *) ip);
	ip[len] = '\0';
	if (toAddress(ip, port, &addr) != 0) {
		return -1;
	}
	return bind(fd, (struct sockaddr *) &addr, sizeof(addr));
}

JNIEXPORT jint JNICALL Java_com_garbevan_api_jni_Native_Close(JNIEnv *env, jclass cls, jint fd) {
	/* shutdown wakes a reader blocked in RecvFrom */
	shutdown(fd, SHUT_RDWR);
	return close(fd);
}

JNIEXPORT jint JNICALL Java_com_garbevan_api_jni_Native_SendTo(JNIEnv *env, jclass cls, jobject packet, jint fd) {
	jclass type = (*env)->GetObjectClass(env, packet);
	jbyteArray data = (jbyteArray) (*env)->GetObjectField(env, packet, (*env)->GetFieldID(env, type, "data", "[B"));
	jint length = (*env)->GetIntField(env, packet, (*env)->GetFieldID(env, type, "length", "I"));
	jstring address = (jstring) (*env)->GetObjectField(env, packet, (*env)->GetFieldID(env, type, "address", "Ljava/lang/String;"));
	jint port = (*env)->GetIntField(env, packet, (*env)->GetFieldID(env, type, "port", "I"));
	jint ttl = (*env)->GetIntField(env, packet, (*env)->GetFieldID(env, type, "ttl", "I"));
	struct sockaddr_in addr;
	const char *ip;
	jbyte *bytes;
	int result;

	if (data == NULL || address == NULL || length < 0 || length > (*env)->GetArrayLength(env, data)) {
		return -1;
	}
	ip = (*env)->GetStringUTFChars(env, address, NULL);
	result = toAddress(ip, port, &addr);
	(*env)->ReleaseStringUTFChars(env, address, ip);
	if (result != 0) {
		return -1;
	}
	if (ttl > 0) {
		int value = ttl;
		setsockopt(fd, IPPROTO_IP, IP_TTL, &value, sizeof(value));
	}
	bytes = (*env)->GetByteArrayElements(env, data, NULL);
	result = (int) sendto(fd, bytes, (size_t) length, 0, (struct sockaddr *) &addr, sizeof(addr));
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	return result;
}

JNIEXPORT jint JNICALL Java_com_garbevan_api_jni_Native_RecvFrom(JNIEnv *env, jclass cls, jobject packet, jint fd) {
	jclass type = (*env)->GetObjectClass(env, packet);
	char buffer[PACKET_SIZE];
	char ip[INET_ADDRSTRLEN];
	struct sockaddr_in addr;
	socklen_t addrlen = sizeof(addr);
	jbyteArray data;
	ssize_t received;

	memset(&addr, 0, sizeof(addr));
	received = recvfrom(fd, buffer, sizeof(buffer), 0, (struct sockaddr *) &addr, &addrlen);
	if (received < 0) {
		return -1;
	}
	data = (*env)->NewByteArray(env, (jsize) received);
	if (data == NULL) {
		return -1;
	}
	(*env)->SetByteArrayRegion(env, data, 0, (jsize) received, (jbyte *) buffer);
	inet_ntop(AF_INET, &addr.sin_addr, ip, sizeof(ip));
	(*env)->SetObjectField(env, packet, (*env)->GetFieldID(env, type, "data", "[B"), data);
	(*env)->SetIntField(env, packet, (*env)->GetFieldID(env, type, "length", "I"), (jint) received);
	(*env)->SetObjectField(env, packet, (*env)->GetFieldID(env, type, "address", "Ljava/lang/String;"), (*env)->NewStringUTF(env, ip));
	(*env)->SetIntField(env, packet, (*env)->GetFieldID(env, type, "port", "I"), ntohs(addr.sin_port));
	return (jint) received;
}

JNIEXPORT jstring JNICALL Java_com_garbevan_api_jni_Native_GetLocalAddress(JNIEnv *env, jclass cls, jint fd) {
	char ip[INET_ADDRSTRLEN];
	struct sockaddr_in addr;
	if (localAddress(fd, &addr) != 0 || inet_ntop(AF_INET, &addr.sin_addr, ip, sizeof(ip)) == NULL) {
		return NULL;
	}
	return (*env)->NewStringUTF(env, ip);
}

JNIEXPORT jint JNICALL Java_com_garbevan_api_jni_Native_GetLocalPort(JNIEnv *env, jclass cls, jint fd) {
	struct sockaddr_in addr;
	if (localAddress(fd, &addr) != 0) {
		return -1;
	}
	return ntohs(addr.sin_port);
}

/* The hardware address of the first interface that is up and not loopback, as "xx:xx:xx:xx:xx:xx". */
JNIEXPORT jstring JNICALL Java_com_garbevan_api_jni_Native_GetMacAddress(JNIEnv *env, jclass cls) {
	struct if_nameindex *names = if_nameindex(), *name;
	char mac[18] = "";
	int fd = socket(AF_INET, SOCK_DGRAM, 0);

	for (name = names; fd >= 0 && name != NULL && name->if_name != NULL && mac[0] == '\0'; name++) {
		struct ifreq request;
		unsigned char *hw = (unsigned char *) request.ifr_hwaddr.sa_data;
		memset(&request, 0, sizeof(request));
		strncpy(request.ifr_name, name->if_name, IFNAMSIZ - 1);
		if (ioctl(fd, SIOCGIFFLAGS, &request) != 0 || !(request.ifr_flags & IFF_UP) || (request.ifr_flags & IFF_LOOPBACK)
				|| ioctl(fd, SIOCGIFHWADDR, &request) != 0) {
			continue;
		}
		snprintf(mac, sizeof(mac), "%02x:%02x:%02x:%02x:%02x:%02x", hw[0], hw[1], hw[2], hw[3], hw[4], hw[5]);
	}
	if (names != NULL) {
		if_freenameindex(names);
	}
	if (fd >= 0) {
		close(fd);
	}
	return mac[0] == '\0' ? NULL : (*env)->NewStringUTF(env, mac);
}

/* Sends one datagram to itself over loopback and returns what came back, or an error text. */
JNIEXPORT jstring JNICALL Java_com_garbevan_api_jni_Native_UDPSendAndRecvTest(JNIEnv *env, jclass cls) {
	const char message[] = "UDPSendAndRecvTest";
	char buffer[sizeof(message)];
	struct sockaddr_in addr;
	struct timeval timeout = { 2, 0 };
	ssize_t received = -1;
	int fd = socket(AF_INET, SOCK_DGRAM, 0);

	if (fd < 0) {
		return (*env)->NewStringUTF(env, "socket failed");
	}
	toAddress("127.0.0.1", 0, &addr);
	setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof(timeout));
	if (bind(fd, (struct sockaddr *) &addr, sizeof(addr)) == 0 && localAddress(fd, &addr) == 0
			&& sendto(fd, message, sizeof(message) - 1, 0, (struct sockaddr *) &addr, sizeof(addr)) >= 0) {
		received = recv(fd, buffer, sizeof(buffer) - 1, 0);
	}
	close(fd);
	if (received < 0) {
		return (*env)->NewStringUTF(env, "send and receive failed");
	}
	buffer[received] = '\0';
	return (*env)->NewStringUTF(env, buffer);
}
