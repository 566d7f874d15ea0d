package com.alteto.adtop.api;

/**
 * The game's privacy choices, kept by AdTopConfig; no adapter reads any of them yet.
 */
public class AdTopPrivacyConfig {
}
