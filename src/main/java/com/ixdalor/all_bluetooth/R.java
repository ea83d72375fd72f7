package com.ixdalor.all_bluetooth;

public final class R {
    private R() {
    }
}
