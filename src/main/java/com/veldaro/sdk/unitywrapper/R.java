package com.veldaro.sdk.unitywrapper;

@SuppressWarnings({"unused", "PMD.UnnecessaryCaseChange"})
public final class R {
    private R() {
    }
}
