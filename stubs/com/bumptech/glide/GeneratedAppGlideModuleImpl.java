// What Glide's annotation processor (com.github.bumptech.glide:compiler, not run by this Maven build) makes for the
// app's @GlideModule SaladGlideModule: Glide looks this class up by name at its first use and runs the library
// modules it indexed (OkHttp integration), then the app's module.
package com.bumptech.glide;

import android.content.Context;
import androidx.annotation.NonNull;
import com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule;
import com.dormelia.salad.core.glide.SaladGlideModule;
import java.util.Collections;
import java.util.Set;

@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final SaladGlideModule appGlideModule;

    /**
     * The annotation processor's version also writes the discovered modules to the debug log when
     * Glide's logging is on; this one logs nothing.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new SaladGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        new OkHttpLibraryGlideModule().registerComponents(context, glide, registry);
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }
}
