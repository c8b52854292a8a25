/*
 * Gives each message kind a fixed integer code. Basic codes fall in 900–913, Preview codes in
 * 950–958 and Parameter codes in 1000–1001.
 */
package app.codes

enum class MessageCode(val type:Int) {
    BasicBestelUnityModuleInfo(900),
    BasicPipelineRenderConfig(901),
    BasicTargetFrameRate(902),
    BasicClearPipelineRender(903),
    BasicErrorMessage(904),
    BasicResourcePath(905),
    BasicFramesInfos(906),
    BasicTextureSize(907),
    BasicTextureData(908),
    BasicReturnVideoData(909),
    BasicComplete(910),
    BasicResourceRelease(911),
    BasicBlitStatus(912),
    BasicPreprocessingProgress(913),
    PreviewPreviewStarted(950),
    PreviewPreviewStoped(951),
    PreviewPreviewSeeked(952),
    PreviewPreviewPlayed(953),
    PreviewPreviewPauseed(954),
    PreviewPreviewUpdated(955),
    PreviewUpdateMusiced(956),
    PreviewGetRenderTime(957),
    PreviewSetupEffectPlanParamsed(958),
    /**
     * These two codes share entity types with BasicTextureSize and BasicTextureData.
     */
    ParameterPortraitMattingTextureSize(1000),
    ParameterPortraitMattingTextureData(1001);

    /**
     * This empty companion gives a receiver for extension functions called on MessageCode itself.
     */
    companion object
}
