/*
 * Gives FileIdMoveTask the name the result handlers use for it.
 */
package com.vivo.xspace.common.data

typealias RealMoveFileLambda3 = FileIdMoveTask
