package com.zaldetia.playtv;

import com.google.a.a.c.b_2;

public class AppClient extends b_2 {}
