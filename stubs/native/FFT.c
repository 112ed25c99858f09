/*
 * Stand-in for the tuner's native library "FFT" (libFFT.so), which is not in the tree.
 * TunnerThread.processSampleData(byte[] pcm, int sampleRate): the buffer is 16-bit little-endian
 * mono PCM. The result is the rate of the signal's zero crossings per second, which for a tone is
 * twice its main frequency: the caller halves it. It is measured between the first and the last
 * upward crossing, so silence before or after a tone does not change it. Under two crossings: 0.
 */
#include <jni.h>

JNIEXPORT jdouble JNICALL
Java_com_dorlavex_guitar_Utils_TunnerThread_processSampleData(JNIEnv *env, jobject self,
                                                              jbyteArray data, jint sampleRate)
{
    jsize length = (*env)->GetArrayLength(env, data) / 2;
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    double first = -1, last = -1;
    int crossings = 0, previous = 0;
    jsize previousAt = 0;
    for (jsize i = 0; i < length; i++) {
        int sample = (short) ((bytes[2 * i] & 0xFF) | (bytes[2 * i + 1] << 8));
        if (sample == 0) {
            continue;
        }
        if (previous < 0 && sample > 0) {
            /* where the line between the last negative sample and this one meets zero */
            double at = previousAt + (double) (i - previousAt) * -previous / (sample - previous);
            if (first < 0) {
                first = at;
            }
            last = at;
            crossings++;
        }
        previous = sample;
        previousAt = i;
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    if (crossings < 2) {
        return 0;
    }
    return 2.0 * (crossings - 1) * sampleRate / (last - first);
}
