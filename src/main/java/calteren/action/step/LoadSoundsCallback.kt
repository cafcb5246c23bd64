package calteren.action.step

import com.pelnerex.ai.finance.solrevan.SolreVanActivity

/**
 * The step after the guide: loads the prompts' sounds (the first load shows the first tip) and sets
 * the second of the two flags tryStartDetection waits for, so the later of this and the ROM check
 * starts the run.
 */
class LoadSoundsCallback(private val activity: SolreVanActivity) : () -> Unit {
    override fun invoke() {
        activity.initSounds()
        activity.romCheckPassed = true
        activity.tryStartDetection()
    }
}
