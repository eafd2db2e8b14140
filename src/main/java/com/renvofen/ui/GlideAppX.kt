package com.renvofen.ui

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

// 由注解处理器据此生成GlideApp
@GlideModule
class GlideAppX : AppGlideModule()
