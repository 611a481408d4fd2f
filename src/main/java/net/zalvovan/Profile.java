package net.zalvovan;

/**
 * What the channel profiles share.
 */
public class Profile {
    public enum Gender {
        OTHER
    }
}
