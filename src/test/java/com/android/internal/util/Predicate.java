package com.android.internal.util;

// Hidden framework interface that ACRA 4.9.2 needs; a phone has it, Robolectric's android-all 15 lacks it.
public interface Predicate<T> { boolean apply(T t); }
