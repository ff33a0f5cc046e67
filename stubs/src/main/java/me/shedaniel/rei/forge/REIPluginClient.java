// Stand-in for REI's me.shedaniel.rei.forge.REIPluginClient: marks a client plugin REI loads on NeoForge (found through the mod scan data).
package me.shedaniel.rei.forge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface REIPluginClient {
}
