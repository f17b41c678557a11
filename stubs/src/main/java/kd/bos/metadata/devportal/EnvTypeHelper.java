/*
 * Stand-in of the host platform (not part of the product): the environment type.
 * Settings (T_STANDIN_SETTING): env.production (default false), env.production.ignoreisv
 * (default: the value of env.production), env.deploying (default false).
 */
package kd.bos.metadata.devportal;

import kd.bos.standin.StandIn;

/**
 * Production and upgrade state of the environment.
 */
public class EnvTypeHelper {

    public static boolean isProductEnv() {
        return StandIn.flag("env.production", false);
    }

    /** Production, not counting the platform maker's own developer code. */
    public static boolean isProductEnvIgnoreKingDeeIsv() {
        return StandIn.flag("env.production.ignoreisv", isProductEnv());
    }

    /** Whether a system upgrade is running. */
    public static boolean isDeploying() {
        return StandIn.flag("env.deploying", false);
    }
}
