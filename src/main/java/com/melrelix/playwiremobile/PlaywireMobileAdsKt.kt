package com.melrelix.playwiremobile
