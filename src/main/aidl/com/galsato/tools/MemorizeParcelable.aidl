package com.galsato.tools;

parcelable MemorizeParcelable;
