package com.alteto.adtop.core.params;

/**
 * Maps the code id the game uses to the ad network's code id.
 */
public interface ParamsVisitor {

    String getCodeId(String localCodeId);
}
