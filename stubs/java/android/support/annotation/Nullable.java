package android.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Substituto (stub) da anotação Nullable da biblioteca de suporte: só marca o código.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}
