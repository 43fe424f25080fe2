package app.security;

/**
 * Three result states: correct, animating or wrong.
 */
public enum ResultState {
    Correct,
    Animate,
    Wrong
}
