/*
 * Lists the four server environments; ApiHost starts at RELEASE.
 */
package salad.base.core.common.environment

/**
 * 服务端环境
 */
enum class ServerEnvs {
    DEV, QA, BETA, RELEASE
}
