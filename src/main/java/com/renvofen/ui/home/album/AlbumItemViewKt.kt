package com.renvofen.ui.home.album
