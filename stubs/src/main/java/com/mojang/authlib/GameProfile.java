// Stand-in for authlib's GameProfile: the connecting player's name.
package com.mojang.authlib;

/**
 * Holds only the name; authlib's GameProfile also has a UUID id.
 */
public record GameProfile(String name) {

    public String getName() {
        return name;
    }
}
