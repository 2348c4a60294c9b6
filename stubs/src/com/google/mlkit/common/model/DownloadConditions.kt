// Stand-in for ML Kit's model download conditions: the stand-in translator needs no download.
package com.google.mlkit.common.model

class DownloadConditions private constructor() {
    /**
     * Unlike ML Kit's builder, this one offers no requireWifi or other conditions.
     */
    class Builder {
        fun build() = DownloadConditions()
    }
}
