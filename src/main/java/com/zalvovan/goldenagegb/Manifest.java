package com.zalvovan.goldenagegb;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Custom permission named after the application package, so renaming the package changes
         * it.
         */
        public static final String C2D_MESSAGE = "com.zalvovan.goldenagegb.permission.C2D_MESSAGE";
    }
}
