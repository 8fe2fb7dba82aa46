package com.galsato.tools;

parcelable ProcessParcelable;
