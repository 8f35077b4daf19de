package app.blur.effect;

/** Result of a server request (the Retrofit callback). */
public interface Callback<T> extends retrofit2.Callback<T> {
}
