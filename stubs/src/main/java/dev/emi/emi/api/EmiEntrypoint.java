// Stand-in for EMI's dev.emi.emi.api.EmiEntrypoint: marks a plugin EMI loads on NeoForge (found through the mod scan data).
package dev.emi.emi.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EmiEntrypoint {
}
