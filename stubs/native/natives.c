/* Stand-in for the host program's native side: Natives.onStoredProcessStatusChanged prints each call and appends it to the file that NATIVES_RECORD names. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

JNIEXPORT void JNICALL Java_com_calmetix_sas_Natives_onStoredProcessStatusChanged(JNIEnv *env, jclass cls, jint stpId, jint status)
{
    printf("native: stored process %d status %d\n", (int)stpId, (int)status);
    fflush(stdout);
    const char *path = getenv("NATIVES_RECORD");
    FILE *f = path != NULL ? fopen(path, "a") : NULL;
    if (f != NULL) {
        fprintf(f, "native: stored process %d status %d\n", (int)stpId, (int)status);
        fclose(f);
    }
}
