/*
 * Stand-in for the game's native library libcocos2dcpp (the Cocos2d-x engine and the game's C++
 * code), which can't be had. It implements every native method of com.quadania.loltd.Platform by
 * printing the call and its arguments on Java's System.out, e.g.
 *   engine: loginPlatformOK(account=..., accid=..., ...)
 * so that a run shows, and a test can capture, what reached the engine. It prints through Java
 * because a native printf would mix into the test runner's own channel.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

/* Appends "name=value" for a Java object (String.valueOf), with ", " between arguments. */
static void arg(JNIEnv *env, char *buf, size_t size, const char *name, jobject value)
{
	jclass string = (*env)->FindClass(env, "java/lang/String");
	jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
	jstring text = (jstring) (*env)->CallStaticObjectMethod(env, string, valueOf, value);
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	size_t used = strlen(buf);
	snprintf(buf + used, size - used, "%s%s=%s", buf[used - 1] == '(' ? "" : ", ", name, chars);
	(*env)->ReleaseStringUTFChars(env, text, chars);
}

static void num(JNIEnv *env, char *buf, size_t size, const char *name, jlong value)
{
	size_t used = strlen(buf);
	snprintf(buf + used, size - used, "%s%s=%lld", buf[used - 1] == '(' ? "" : ", ", name, (long long) value);
}

static void print(JNIEnv *env, char *buf, size_t size)
{
	size_t used = strlen(buf);
	snprintf(buf + used, size - used, ")");
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jclass stream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, buf));
}

#define CALL(name) char buf[4096]; snprintf(buf, sizeof buf, "engine: %s(", name)

JNIEXPORT void JNICALL Java_com_quadania_loltd_Platform_nativeSendCanAutoLoginParam(JNIEnv *env, jclass cls, jint canAutoLogin)
{
	CALL("nativeSendCanAutoLoginParam");
	num(env, buf, sizeof buf, "canAutoLogin", canAutoLogin);
	print(env, buf, sizeof buf);
}

JNIEXPORT void JNICALL Java_com_quadania_loltd_Platform_loginPlatformOK(JNIEnv *env, jclass cls, jstring account, jlong accid,
	jstring mac, jstring action, jstring mobileType, jstring token, jstring imei, jstring ip)
{
	CALL("loginPlatformOK");
	arg(env, buf, sizeof buf, "account", account);
	num(env, buf, sizeof buf, "accid", accid);
	arg(env, buf, sizeof buf, "mac", mac);
	arg(env, buf, sizeof buf, "action", action);
	arg(env, buf, sizeof buf, "mobileType", mobileType);
	arg(env, buf, sizeof buf, "token", token);
	arg(env, buf, sizeof buf, "imei", imei);
	arg(env, buf, sizeof buf, "ip", ip);
	print(env, buf, sizeof buf);
}

#define NO_ARGS(name) \
JNIEXPORT void JNICALL Java_com_quadania_loltd_Platform_##name(JNIEnv *env, jclass cls) \
{ \
	CALL(#name); \
	print(env, buf, sizeof buf); \
}

NO_ARGS(loginPlatformFail)
NO_ARGS(openPayViewOK)
NO_ARGS(logoutGame)
NO_ARGS(openExitGameUI)
NO_ARGS(exitGame)
NO_ARGS(switchPlayer)

JNIEXPORT void JNICALL Java_com_quadania_loltd_Platform_setPlatformParam(JNIEnv *env, jclass cls, jint platformId,
	jobject hasSwitchAccount, jobject hasCenter, jobject hasQuitDialog)
{
	CALL("setPlatformParam");
	num(env, buf, sizeof buf, "platformId", platformId);
	arg(env, buf, sizeof buf, "hasSwitchAccount", hasSwitchAccount);
	arg(env, buf, sizeof buf, "hasCenter", hasCenter);
	arg(env, buf, sizeof buf, "hasQuitDialog", hasQuitDialog);
	print(env, buf, sizeof buf);
}

JNIEXPORT void JNICALL Java_com_quadania_loltd_Platform_setSystemInfo(JNIEnv *env, jclass cls, jstring kernelVersion,
	jstring firmwareVersion, jstring model, jstring systemVersion)
{
	CALL("setSystemInfo");
	arg(env, buf, sizeof buf, "kernelVersion", kernelVersion);
	arg(env, buf, sizeof buf, "firmwareVersion", firmwareVersion);
	arg(env, buf, sizeof buf, "model", model);
	arg(env, buf, sizeof buf, "systemVersion", systemVersion);
	print(env, buf, sizeof buf);
}
