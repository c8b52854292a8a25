/* Stand-in for the native render bridge library libbestel_unity_interface.so (the maker's JNI side of
 * com.renbenix.bestel.bridge.BestelUnityBridge, shipped with the Unity engine, not served). The engine is
 * not rebuilt: the library loads, initPlatform starts nothing, and the replies that the bridge's callbacks
 * send back to the engine are dropped (no engine ever calls back). Built by build-res.sh with gcc. */
#include <jni.h>

#define NOOP(name, ...) JNIEXPORT void JNICALL \
    Java_com_renbenix_bestel_bridge_BestelUnityBridge_##name(JNIEnv *env, jobject self, ##__VA_ARGS__) {}

NOOP(initPlatform)
NOOP(setupBasicTextureSize, jlong p, jint w, jint h, jfloat t, jint r, jint o)
NOOP(setupBasicTextureData, jlong p, jint m, jint u, jint y)
NOOP(setupBasicPipelineRenderConfig, jlong p, jint a, jint b, jint c, jint d, jint e, jint f, jint g, jint h, jint i, jint j, jint k)
NOOP(setupBasicResourcePath, jlong p, jstring path)
NOOP(setupParameterPortraitMattingTextureSize, jlong p, jint w, jint h, jfloat t, jint r, jint o)
NOOP(setupParameterPortraitMattingTextureData, jlong p, jint m, jint u, jint y)
NOOP(setupPreviewGetRenderTime, jlong p, jfloat t)
NOOP(setupBasicTargetFrameRate, jlong p, jint f)
NOOP(setupBasicBlitStatus, jlong p, jint r)
