/*
 * Draws a full-view white overlay with a circular hole, plus the animated decorations around and
 * inside that hole. The hole's centre and radius come from the display metrics, and three
 * ValueAnimators drive the decorations: a pulse that scales the ring of spokes, a sweep that
 * lengthens an arc of spokes, and a scan line that moves down and up. Each animator writes one
 * field and calls invalidate, and onDraw reads all of them on every frame. Activity lifecycle
 * events start the animators on resume and cancel them on pause, and resetToRotate switches from
 * the pulsing mode to the sweeping mode. Public methods change the tip text and the "environment
 * check" overlay, and each of them triggers a redraw.
 */
package com.pelnerex.ai.finance.solrevan.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlin.math.max
import kotlin.math.min

/**
 * 人脸检测 view。包含蒙版呼吸效果、转动亮线和人脸识别扫描线。
 */
class FaceDetectionView @JvmOverloads constructor(context: Context,attr: AttributeSet? = null,defStyleAttr: Int = 0) : View(context,attr,defStyleAttr), LifecycleObserver {
  var centerX: Float
  var centerY: Float
  val radius: Float
  var mode = AnimMode.SCALE
  val paint = Paint()
  val clipPath = Path()
  val lineCount = 60
  val spokeLength: Float
  val spokeGap: Float
  /**
   * Rebuilt from scratch in every onDraw call, so it only holds the geometry of the last frame.
   */
  val spokes: MutableList<Spoke> = ArrayList()
  /**
   * Width of the highlighted sweep, 60 degrees, which covers about ten of the sixty spokes spaced
   * 6 degrees apart.
   */
  val arcSpan = Math.PI / 3
  val maxSpokeLength: Float
  val baseSpokeLength: Float
  val scaleAnimator: ValueAnimator
  val rotateAnimator: ValueAnimator
  val scaleMax = 1.07f
  val scaleMin = 1.0f
  lateinit var scanLineAnimator: ValueAnimator
  var tipText: String? = ""
  /**
   * Built lazily on first use from centerX and centerY, then reused by both the tip band and the
   * environment overlay.
   */
  var maskRect: RectF? = null
  private var showScanLine = true // 是否显示人脸扫描线
  private var scanOffset = 0f //扫描线的位移百分比
  private var reverseScan = false // 扫描方向
  private var scaleFactor = 1.0f
  private var rotateAngle = 0f
  enum class AnimMode {
    SCALE,ROTATE
  }

  override fun onDraw(canvas: Canvas) {
    // The one Paint is shared by every drawing phase, so it is reset before each phase to stop a
    // leftover shader, stroke width or text size from carrying over.
    paint.reset()
    paint.color = Color.WHITE
    paint.style = Paint.Style.FILL
    paint.isAntiAlias = true
    // 绘制背景(含圆形响应操作区域)
    clipPath.reset()
    clipPath.addRect(0F,0F,width.toFloat(),height.toFloat(),Path.Direction.CW)
    clipPath.addCircle(centerX,centerY,radius,Path.Direction.CW)
    // With EVEN_ODD fill, pixels covered by both the rectangle and the circle count twice and stay
    // unpainted, which leaves the hole transparent.
    clipPath.fillType = Path.FillType.EVEN_ODD // 圆形区域镂空
    canvas.drawPath(clipPath,paint)
    // 绘制镂空区域边缘辐射线
    spokes.clear()
    // The spokes start just outside the hole and move outward with the pulse; at scaleFactor 1.07
    // the inner end sits 7% farther from the centre.
    var innerLength = (radius + spokeGap) * scaleFactor
    for (i in 0 until lineCount) {
      val spoke = Spoke()
      spokes.add(spoke)
      spoke.length = spokeLength
      spoke.angle = Math.PI * 2 / lineCount * i // 环绕分布
      var outerLength = innerLength + spoke.length
      if (mode == AnimMode.ROTATE) {
        // A spoke is lit when its angle falls inside (rotateAngle, rotateAngle + arcSpan); the
        // second test covers an arc that passes 2π, where a spoke near angle 0 must be compared as
        // angle + 2π.
        if (spoke.angle > rotateAngle && spoke.angle < rotateAngle + arcSpan
          || (rotateAngle + arcSpan > 2 * Math.PI // 超过 2π
              && (spoke.angle + 2 * Math.PI < rotateAngle + arcSpan))) {
          // 旋转的亮线
          var rotateAngle = spoke.angle - rotateAngle
          // Brings the offset back into [0, 2π) for spokes that are lit through the wrap-around
          // case.
          if (rotateAngle < 0) {
            rotateAngle += Math.PI * 2
          }
          // Length peaks at the middle of the arc: an offset of π/6 gives maxSpokeLength, which is
          // twice the base, and an offset of π/12 gives 1.5 times the base.
          val p = when {
            rotateAngle < arcSpan / 2 -> {
              // 亮线从短变长
              baseSpokeLength + rotateAngle / (arcSpan / 2) * (maxSpokeLength - baseSpokeLength)
            }
            else -> {
              // 亮线从长变短
              baseSpokeLength + (arcSpan - rotateAngle) / (arcSpan / 2) * (maxSpokeLength - baseSpokeLength)
            }
          }
          outerLength = (innerLength + p).toFloat()
        }
      }
      val ca: Double = Math.cos(spoke.angle)
      val sa: Double = Math.sin(spoke.angle)
      spoke.startX = centerX + ca.toFloat() * innerLength
      spoke.startY = centerY + sa.toFloat() * innerLength
      spoke.endX = centerX + ca.toFloat() * outerLength
      spoke.endY = centerY + sa.toFloat() * outerLength
    }
    paint.reset()
    paint.color = Color.parseColor("#D5F3FF")
    paint.isAntiAlias = true
    paint.strokeWidth = dpToPx(5F)
    for (spoke in spokes) {
      canvas.drawLine(spoke.startX,spoke.startY,spoke.endX,spoke.endY,paint)
    }
    // Once resetToRotate has turned the scan line off, this whole block is skipped.
    if(showScanLine) {
      // 扫描线为长度不变，亮度变化，且封在圆形区域
      val lineHeight = dpToPx(3f)
      clipPath.reset()
      clipPath.addCircle(centerX,centerY,radius,Path.Direction.CW)
      paint.reset()
      paint.style = Paint.Style.FILL
      paint.isAntiAlias = true
      // The clip is never restored, so drawTip and the overlay that follow are also confined to
      // the circle.
      canvas.clipPath(clipPath)
      // 扫描线为高度会变化的线性渐变
      val c = (centerY - radius) + 2 * radius * scanOffset
      // 扫描高度随位置急缩急涨
      val scanHeight = -(radius / 0.25f) * scanOffset * scanOffset + (radius / 0.25f) * scanOffset
      val gradientHeight = if(scanHeight < 0) 0.0f else scanHeight
      // 渐变扫描方向从上到下，渐变位于扫描线上方
      var top = c - gradientHeight
      // 渐变扫描方向从下到上，渐变位于扫描线下方
      if(reverseScan) {
        // When the line moves upward, the trail sits below it; when it moves downward, the trail
        // sits above it, so the trail always follows behind the line.
        top = c
      }
      val bottom = top + gradientHeight
      val transparentColor = Color.parseColor("#00497BEC")
      val lineColor = Color.parseColor("#77497BEC")
      // The colour stops are swapped with the direction so that the opaque end of the gradient
      // always touches the line.
      val shader = LinearGradient(0f,top,0f,bottom,if (reverseScan) lineColor else transparentColor,
        if (reverseScan) transparentColor else lineColor,Shader.TileMode.CLAMP)
      paint.shader = shader
      paint.strokeWidth = 0.0f
      canvas.drawRect(centerX - radius,top ,(centerX + radius), bottom,paint)
      paint.shader = null
      paint.strokeWidth = lineHeight
      paint.color = Color.parseColor("#497BEC")
      // The y is clamped to the circle's vertical extent, so the line cannot leave the hole.
      canvas.drawLine(centerX - radius,min(centerY + radius,max(c,centerY - radius)),centerX + radius,min(centerY + radius,
        max(c,centerY - radius)),paint)
    }
    drawTip(canvas)
    // 环境判断画面
    if (romAttackVisible) {
      paint.reset()
      paint.isAntiAlias = true
      paint.color = Color.parseColor("#BB000000")
      paint.style = Paint.Style.FILL
      canvas.drawCircle(centerX,centerY,radius,paint)
      paint.color = Color.WHITE
      paint.textSize = dpToPx(22f)
      val fm = paint.fontMetrics
      val textWidth = paint.measureText("环境检测中")
      val textX = centerX - textWidth / 2
      // The band is the top quarter of the circle's bounding box, with a height of radius / 2.
      if (maskRect == null) {
        maskRect = RectF(centerX - radius,centerY - radius,centerX + radius,(centerY - radius * 1 / 2))
      }
      val maskRect = maskRect!!
      // The baseline sits two thirds of the way down the band, and subtracting half of (ascent +
      // descent) centres the glyphs vertically on that point.
      val textY = (maskRect.bottom - maskRect.top) * 2 / 3 + maskRect.top - fm.descent / 2 - fm.ascent / 2
      canvas.drawText("环境检测中",textX,textY,paint)
    }
  }

  /**
   * 在镂空区域上部显示文字提示，文字提示可由外部操作修改。
   */
  fun drawTip(canvas: Canvas) {
    // The local copy lets the null and blank check smart-cast the mutable property.
    val tipText = tipText
    if (tipText.isNullOrBlank()) {
      return
    }
    clipPath.reset()
    clipPath.addCircle(centerX,centerY,radius,Path.Direction.CW)
    canvas.clipPath(clipPath)
    // 背景蒙版位于镂空区域顶部
    paint.reset()
    paint.isAntiAlias = true
    paint.color = Color.parseColor("#44000000")
    paint.style = Paint.Style.FILL
    if (maskRect == null) {
      maskRect = RectF(centerX - radius,centerY - radius,centerX + radius,(centerY - radius * 1 / 2))
    }
    val maskRect = maskRect!!
    canvas.drawRect(maskRect,paint)
    // 提示文字
    paint.color = Color.WHITE
    paint.textSize = dpToPx(22f)
    val fm = paint.fontMetrics
    val textWidth = paint.measureText(tipText)
    val textX = centerX - textWidth / 2
    val textY = (maskRect.bottom - maskRect.top) * 2 / 3 + maskRect.top - fm.descent / 2 - fm.ascent / 2
    canvas.drawText(tipText,textX,textY,paint)
  }

  /**
   * 修改提示文字
   */
  fun setTip(tipText: String) {
    this.tipText = tipText
    invalidate()
  }

  /**
   * 清空提示文字
   */
  fun clearTip() {
    tipText = ""
    invalidate()
  }

  /**
   * 获取屏幕信息
   */
  private fun getDisplayMetrics(): DisplayMetrics {
    val dm = DisplayMetrics()
    (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(dm)
    return dm
  }

  /**
   * 镂空区域中心位于屏幕水平中心、去掉状态栏后的垂直中心，半径为屏幕宽度的 33%。
   */
  init {
    val metrics = getDisplayMetrics()
    centerX = metrics.widthPixels / 2f
    // Subtracts the platform's status_bar_height dimension, so the vertical centre is taken over
    // the screen height below the status bar.
    centerY = (metrics.heightPixels - context.resources.getDimensionPixelSize(context.resources.getIdentifier("status_bar_height","dimen","android"))) * 1.0f / 2
    radius = metrics.widthPixels * 0.33f
    spokeLength = dpToPx(10f)
    spokeGap = dpToPx(3f)
    // Lit spokes in rotate mode grow from spokeLength up to twice that length.
    maxSpokeLength = spokeLength * 2
    baseSpokeLength = spokeLength

    // 呼吸灯动画效果
    scaleAnimator = ValueAnimator.ofFloat(scaleMin,scaleMax).apply {
      repeatMode = ValueAnimator.REVERSE // 效果为从1.00->1.07->1.00
      repeatCount = ValueAnimator.INFINITE
      duration = 400
      interpolator = LinearInterpolator()
      addUpdateListener {
        // innerLength is scaled by this value on the next draw.
        scaleFactor = it.animatedValue as Float
        invalidate()
      }
    }

    // 转动动画
    rotateAnimator = ValueAnimator.ofFloat(0f,(Math.PI * 2).toFloat()).apply {
      repeatMode = ValueAnimator.RESTART
      repeatCount = ValueAnimator.INFINITE
      duration = 3000
      addUpdateListener {
        rotateAngle = it.animatedValue as Float
        invalidate()
      }
      interpolator = LinearInterpolator()
    }

    (context as AppCompatActivity).lifecycle.addObserver(this)
    // 扫描线动画：从上到下再从下到上
    scanLineAnimator = ValueAnimator.ofFloat(0f,1f,0f).apply {
      interpolator = LinearInterpolator()
      duration = 4000
      repeatCount = ValueAnimator.INFINITE
      repeatMode = ValueAnimator.RESTART
      addUpdateListener {
        scanOffset = it.animatedValue as Float
        // The value rises during the first half of each cycle and falls during the second half, so
        // a fraction above 0.5 means the line is moving upward.
        reverseScan = animatedFraction > 0.5f
        invalidate()
      }
    }
  }

  private fun setTipString(text: String) {
    tipText = text
    invalidate()
  }

  /**
   * 切换到转动模式
   */
  fun resetToRotate() {
    // Hides the scan line and cancels its animator before the mode changes.
    setShowScanLine(false)
    mode = AnimMode.ROTATE
    scanLineAnimator.cancel()
    if (scaleAnimator.isRunning) {
      scaleAnimator.cancel()
    }
    if (rotateAnimator.isRunning) {
      rotateAnimator.cancel()
    }
    // Clears the pulse scale and the sweep angle so the rotate mode starts with unscaled spokes at
    // angle 0.
    scaleFactor = 1.0F
    rotateAngle = 0.0F

    invalidate()
    // With mode now ROTATE, startAnim starts only the rotate animator, because showScanLine is
    // false.
    startAnim()
  }

  /**
   * 绘制并显示环境检测中
   */
  fun setShowRomAttackView(visible: Boolean) {
    romAttackVisible = visible
    invalidate()
  }

  private var romAttackVisible = false

  /**
   * Keeps the animator's running state in step with the flag, so starting or cancelling happens
   * only when the state actually changes.
   */
  private fun setShowScanLine(show: Boolean) {
    showScanLine = show
    invalidate()
    if (show && !scanLineAnimator.isRunning) {
      scanLineAnimator.start()
    } else if (!show && scanLineAnimator.isRunning) {
      scanLineAnimator.cancel()
    }
  }

  /**
   * Multiplies by the display density; for example, density 3 turns 10 dp into 30 px.
   */
  fun dpToPx(dp: Float): Float {
    return context.resources.displayMetrics.density * dp
  }

  /**
   * Holds the computed endpoints of one spoke for the frame being drawn; length and angle are the
   * inputs to that computation.
   */
  class Spoke {
    var startX = 0f
    var startY = 0f
    var endX = 0f
    var endY = 0f
    var length = 0f
    var angle = 0.0
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  private fun startAnim() {
    // Only the animator for the current mode is started, and the scan line restarts only if it is
    // still enabled.
    if (mode == AnimMode.SCALE) {
      if (!scaleAnimator.isRunning) {
        scaleAnimator.start()
      }
    } else if (!rotateAnimator.isRunning) {
      rotateAnimator.start()
    }
    if (showScanLine && !scanLineAnimator.isRunning) {
      scanLineAnimator.start()
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  private fun stopAnim() {
    if (scaleAnimator.isRunning) {
      scaleAnimator.cancel()
    }
    if (rotateAnimator.isRunning) {
      rotateAnimator.cancel()
    }
    if (scanLineAnimator.isRunning) {
      scanLineAnimator.cancel()
    }
  }

  /**
   * 获取镂空区域范围
   */
  val hollowRect: RectF
    get() = RectF(centerX - radius,centerY - radius,centerX + radius,centerY + radius)


}
