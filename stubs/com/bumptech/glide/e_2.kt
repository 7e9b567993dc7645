// Stand-in for Glide's main entry type: only named (a parameter of makeBinding).
package com.bumptech.glide

class e_2
