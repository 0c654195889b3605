package jp.co.welrirel.gpapps_mt2;

public final class R {}
