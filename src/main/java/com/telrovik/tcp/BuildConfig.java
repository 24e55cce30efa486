package com.telrovik.tcp;

public final class BuildConfig
{
    public final static boolean DEBUG = true;
}
