/*
 * Stand-in for the geodatabase's native library. Each native method of
 * com.esri.core.gdb.Geodatabase and GdbFeatureTable forwards its arguments to the static Java
 * method of the same name and signature in gdbengine.GdbEngine. An exception thrown there stays
 * pending and surfaces from the native call.
 */
#include <jni.h>

static jclass engine;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	JNIEnv *e;
	if ((*vm)->GetEnv(vm, (void **) &e, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	jclass c = (*e)->FindClass(e, "gdbengine/GdbEngine");
	if (c == NULL)
		return JNI_ERR;
	engine = (*e)->NewGlobalRef(e, c);
	return JNI_VERSION_1_6;
}

/* T: the Call...Method kind, R: the C return type, C: the declaring class, N: the method,
 * S: its signature, P: the C parameters; the rest are the arguments passed on. */
#define FWD(T, R, C, N, S, P, ...) \
JNIEXPORT R JNICALL Java_com_esri_core_gdb_##C##_##N P { \
	jmethodID m = (*e)->GetStaticMethodID(e, engine, #N, S); \
	return m ? (R) (*e)->CallStatic##T##Method(e, engine, m, __VA_ARGS__) : (R) 0; \
}
#define FWDV(C, N, S, P, ...) \
JNIEXPORT void JNICALL Java_com_esri_core_gdb_##C##_##N P { \
	jmethodID m = (*e)->GetStaticMethodID(e, engine, #N, S); \
	if (m) (*e)->CallStaticVoidMethod(e, engine, m, __VA_ARGS__); \
}
#define STR "Ljava/lang/String;"
#define COMMA ,
#define GDB(N, S, T, R) FWD(T, R, Geodatabase, N, S, (JNIEnv *e, jobject o, jlong h), h)
#define TBL(N, S, T, R) FWD(T, R, GdbFeatureTable, N, S, (JNIEnv *e, jobject o, jlong h, jint l), h, l)

/* Geodatabase */
FWD(Long, jlong, Geodatabase, nativeOpen, "(" STR ")J", (JNIEnv *e, jobject o, jstring p), p)
FWDV(Geodatabase, nativeRelease, "(J)V", (JNIEnv *e, jobject o, jlong h), h)
GDB(nativeHasChanges, "(J)Z", Boolean, jboolean)
GDB(nativeGetLayerNames, "(J)[" STR, Object, jobjectArray)
GDB(nativeGetLayerIds, "(J)[I", Object, jintArray)
GDB(nativeGetSyncParameters, "(J)" STR, Object, jstring)
GDB(nativeIsSyncEnabled, "(J)Z", Boolean, jboolean)
FWD(Boolean, jboolean, Geodatabase, nativeCheckTableValid, "(JI)Z", (JNIEnv *e, jobject o, jlong h, jint l), h, l)
FWDV(Geodatabase, nativeSetSyncParameters, "(J" STR ")V", (JNIEnv *e, jobject o, jlong h, jstring s), h, s)
FWDV(Geodatabase, nativeCreateDeltaDatabase, "(J" STR ")V", (JNIEnv *e, jobject o, jlong h, jstring s), h, s)
FWDV(Geodatabase, nativeSyncServerDeltaDatabase, "(J" STR ")V", (JNIEnv *e, jobject o, jlong h, jstring s), h, s)
FWDV(Geodatabase, nativeAcknowledgeUpload, "(J)V", (JNIEnv *e, jobject o, jlong h), h)
FWDV(Geodatabase, nativeSetTempDir, "(" STR ")V", (JNIEnv *e, jclass c, jstring s), s)

/* GdbFeatureTable: every method takes the handle and the layer id first */
TBL(nativeGetSchema, "(JI)" STR, Object, jstring)
TBL(nativeAttachmentsEnabled, "(JI)Z", Boolean, jboolean)
TBL(nativeIsTable, "(JI)Z", Boolean, jboolean)
TBL(nativeGetRowId, "(JI)" STR, Object, jstring)
TBL(nativeGetRowCount, "(JI)J", Long, jlong)
TBL(nativeGetGlobalId, "(JI)" STR, Object, jstring)
TBL(nativeGetFullExtent, "(JI)[D", Object, jdoubleArray)
TBL(nativeGetSpatialReference, "(JI)I", Int, jint)
FWDV(GdbFeatureTable, nativeRevertChanges, "(JI)V", (JNIEnv *e, jobject o, jlong h, jint l), h, l)
#define TBLO(N, S, R, P, ...) FWD(Object, R, GdbFeatureTable, N, S, (JNIEnv *e, jobject o, jlong h, jint l, P), h, l, __VA_ARGS__)
TBLO(nativeCheckIDs, "(JI[J)[J", jlongArray, jlongArray ids, ids)
TBLO(nativeGetAttributes, "(JIJ)" STR, jstring, jlong f, f)
TBLO(nativeGetGeometry, "(JIJ)[B", jbyteArray, jlong f, f)
TBLO(nativeQueryAttachmentInfos, "(JIJ)" STR, jstring, jlong f, f)
TBLO(nativeRetrieveAttachment, "(JIJJ)[B", jbyteArray, jlong f COMMA jlong a, f, a)
TBLO(nativeAddFeature, "(JI" STR ")[J", jlongArray, jstring j, j)
TBLO(nativeGetInsertedRows, "(JIZJ)" STR, jstring, jboolean i COMMA jlong s, i, s)
TBLO(nativeGetDeletedRows, "(JIZJ)" STR, jstring, jboolean i COMMA jlong s, i, s)
TBLO(nativeGetChangedRows, "(JIZJ)" STR, jstring, jboolean i COMMA jlong s, i, s)
FWD(Long, jlong, GdbFeatureTable, nativeAddAttachment, "(JIJ[B" STR STR ")J",
	(JNIEnv *e, jobject o, jlong h, jint l, jlong f, jbyteArray d, jstring t, jstring n), h, l, f, d, t, n)
FWDV(GdbFeatureTable, nativeUpdateAttachment, "(JIJJ[B" STR STR ")V",
	(JNIEnv *e, jobject o, jlong h, jint l, jlong f, jlong a, jbyteArray d, jstring t, jstring n), h, l, f, a, d, t, n)
FWDV(GdbFeatureTable, nativeDeleteAttachment, "(JIJJ)V", (JNIEnv *e, jobject o, jlong h, jint l, jlong f, jlong a), h, l, f, a)
FWDV(GdbFeatureTable, nativeUpdateAttributes, "(JIJ" STR ")V", (JNIEnv *e, jobject o, jlong h, jint l, jlong f, jstring j), h, l, f, j)
FWDV(GdbFeatureTable, nativeUpdateGeometry, "(JIJ[B)V", (JNIEnv *e, jobject o, jlong h, jint l, jlong f, jbyteArray s), h, l, f, s)
FWDV(GdbFeatureTable, nativeDeleteRows, "(JI[J)V", (JNIEnv *e, jobject o, jlong h, jint l, jlongArray f), h, l, f)
