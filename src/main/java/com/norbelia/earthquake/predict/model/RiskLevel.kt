/*
 * Four risk grades, declared in order from SAFE up to DANGER.
 */
package com.norbelia.earthquake.predict.model

enum class RiskLevel {
    SAFE,
    NOTICE,
    WARN,
    DANGER
}
