/*
 * Builds the body of the training summary screen that a scaffold calls with its inner padding. It
 * lays out a full-size column: a header row, the student name and level, a grade badge with five
 * stars, a progress line, two info cards, a footnote, an optional practice-again button, a row of
 * two buttons and a sync button with an optional status line. The values it shows are captured
 * once in the constructor. The two MutableState fields are read while composing, so their values
 * drive the sync button's enabled flag and the status text. Every group, node and source marker
 * opened during composition is closed in reverse order before the method returns.
 */
package com.example.speakandreadthai

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.StarKt
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonKt
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CardKt
import androidx.compose.material3.IconButtonKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnitKt

import kotlin.jvm.internal.Lambda

import kotlinx.coroutines.CoroutineScope

/**
 * Scaffold content of the training summary screen: header, student info,
 * grade and stars, session cards and the practice/share/sync buttons.
 */
internal class TrainingSummaryContent(
    private val studentName: String,
    private val level: String,
    private val completionPercentage: Float,
    private val wordsCompleted: Int,
    private val totalWordsInLevel: Int,
    private val stars: Int,
    private val context: Context,
    private val timeString: String,
    private val score: Int,
    private val totalScore: Int,
    private val todayWords: Int,
    private val streakDays: Int,
    private val isSyncingState: MutableState<Boolean>,
    private val prefs: SharedPreferences,
    private val school: String,
    private val district: String,
    private val grade: Int,
    private val timeSpent: Long,
    private val coroutineScope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val scoreRepository: ScoreRepository,
    private val syncStatusState: MutableState<String>
) : Lambda<Unit>(3), Function3<PaddingValues, Composer, Int, Unit> {

    /**
     * Scaffold content entry point, invoked with the scaffold's inner padding. The body runs top
     * to bottom, emitting each layout node inside its own nested groups. It ends either by
     * composing everything or by skipping to the end of the current group.
     */
    override fun invoke(paddingValues: PaddingValues, composer: Composer, changed: Int) {
        ComposerKt.sourceInformation(composer, "C164@5743L15653:TrainingSummaryActivity.kt#oqoi7s")
        // The dirty flags start from the caller's bits and are only widened here: when the caller
        // gave no information about paddingValues (bits under mask 14 are zero), the composer is
        // asked directly. It adds 4 if the padding differs from last time, or 2 if it is the same.
        var dirty = changed
        if ((changed and 14) == 0) {
            dirty = dirty or if (composer.changed(paddingValues)) 4 else 2
        }
        // Skip recomposition when the padding is unchanged and the composer allows skipping
        if ((dirty and 91) != 18 || !composer.skipping) {
            // Tracing calls run only while a trace is active, and each traceEventStart here is
            // matched by the traceEventEnd near the end of the method.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    1553501297,
                    dirty,
                    -1,
                    "com.example.speakandreadthai.TrainingSummaryScreen.<anonymous>.<anonymous> (TrainingSummaryActivity.kt:164)"
                )
            }
            // The column fills the whole area and is first inset by the scaffold padding, so
            // content stays clear of any bars. A further uniform 16 dp inset is then applied on
            // top.
            val modifier = PaddingKt.padding(
                SizeKt.`fillMaxSize$default`(Modifier.Companion_2, 0.0f, 1, null),
                paddingValues
            )
            val columnModifier = PaddingKt.padding_3ABfNKs(modifier, Dp.constructor_impl(16.toFloat()))
            val horizontalAlignment = Alignment.Companion_2.getCenterHorizontally()
            // The value 384 is the flag word for the column. Shifting it right by 3 gives 48;
            // masked with 14 that is 0, and with 112 it is 48. The measure policy therefore
            // receives 48.
            val columnChanged = 384
            // This group opens the column; its matching closes are the last four end calls before
            // tracing stops. Adding or removing a start or end call anywhere in between misaligns
            // the composer's slot table.
            composer.startReplaceableGroup(-483455358)
            ComposerKt.sourceInformation(composer, "CC(Column)P(2,3,1)77@3865L61,78@3931L133:Column.kt#2w3rfo")
            val arrangement = Arrangement.INSTANCE.getTop()
            val columnMeasurePolicy = ColumnKt.columnMeasurePolicy(
                arrangement,
                horizontalAlignment,
                composer,
                columnChanged shr 3 and 14 or (columnChanged shr 3 and 112)
            )
            val i = columnChanged shl 3 and 112
            composer.startReplaceableGroup(-1323940314)
            ComposerKt.sourceInformation(composer, "CC(Layout)P(!1,2)78@3182L23,80@3272L420:Layout.kt#80mrfh")
            // The composite key hash identifies this position in the composition and is stored on
            // the node further down.
            val compositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val localMap = composer.currentCompositionLocalMap
            val factory = ComposeUiNode.Companion_2.getConstructor()
            val composableLambda = LayoutKt.modifierMaterializerOf(columnModifier)
            val i2 = i shl 9 and 7168 or 6
            // The layout node must only be built under a compatible applier; invalidApplier is
            // called when that check fails.
            if (composer.applier !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            // On first composition a new layout node is created from the factory. On later passes
            // the existing node is reused, so its measure policy and locals are only updated.
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            val constructor_impl = Updater.constructor_impl(composer)
            Updater.set_impl_2(
                constructor_impl,
                columnMeasurePolicy,
                ComposeUiNode.Companion_2.getSetMeasurePolicy()
            )
            Updater.set_impl_2(
                constructor_impl,
                localMap,
                ComposeUiNode.Companion_2.getSetResolvedCompositionLocals()
            )
            val setCompositeKeyHash = ComposeUiNode.Companion_2.getSetCompositeKeyHash()
            // The key hash is written to the node only when it is being inserted or when the
            // remembered hash differs, so unchanged recompositions do no extra work.
            if (constructor_impl.inserting || constructor_impl.rememberedValue() != compositeKeyHash) {
                constructor_impl.updateRememberedValue(compositeKeyHash)
                constructor_impl.apply(compositeKeyHash, setCompositeKeyHash)
            }
            // Applies the column modifier to the node through a skippable updater, so the modifier
            // is re-materialized only when needed.
            composableLambda.invoke(
                SkippableUpdater.box_impl(SkippableUpdater.constructor_impl(composer)),
                composer,
                i2 shr 3 and 112
            )
            // Opens the content group for the column's children; everything down to the final
            // close sequence belongs to it.
            composer.startReplaceableGroup(2058660585)
            val i3 = i2 shr 9 and 14
            ComposerKt.sourceInformationMarkerStart(composer, 276693656, "C79@3979L9:Column.kt#2w3rfo")
            val columnScopeInstance = ColumnScopeInstance.INSTANCE
            val i4 = columnChanged shr 6 and 112 or 6
            val columnScope = columnScopeInstance
            // Source markers are stack-like and must be paired; each sourceInformationMarkerStart
            // has a sourceInformationMarkerEnd in the matching close block.
            ComposerKt.sourceInformationMarkerStart(composer, -1796204867, "C172@6031L1108,199@7157L41,204@7336L10,202@7248L181,210@7529L10,211@7595L11,208@7447L185,215@7689L1794,262@9722L10,260@9554L272,266@9844L41,275@10238L11,274@10171L115,269@9937L1330,299@11285L41,308@11682L11,307@11615L115,302@11381L1323,334@12848L40,337@13044L10,338@13108L11,335@12905L249,341@13172L38,373@14670L1824,412@16512L41,477@19886L11,478@19969L11,476@19817L204,415@16604L4225:TrainingSummaryActivity.kt#oqoi7s")

            // Header row: two icon buttons around the screen title
            val fillMaxWidth = SizeKt.`fillMaxWidth$default`(Modifier.Companion_2, 0.0f, 1, null)
            // SpaceBetween with three children puts the back button at the left edge and the home
            // button at the right edge, with the title in the space between them.
            val spaceBetween = Arrangement.INSTANCE.getSpaceBetween()
            val centerVertically = Alignment.Companion_2.getCenterVertically()
            val changed2 = 438
            composer.startReplaceableGroup(693286680)
            ComposerKt.sourceInformation(composer, "CC(Row)P(2,1,3)90@4553L58,91@4616L130:Row.kt#2w3rfo")
            // With 438, shifting right by 3 gives 54; masked with 14 that is 6, and with 112 it is
            // 48. The combined value 54 is passed to the row measure policy.
            val rowMeasurePolicy = RowKt.rowMeasurePolicy(
                spaceBetween,
                centerVertically,
                composer,
                changed2 shr 3 and 14 or (changed2 shr 3 and 112)
            )
            val i5 = changed2 shl 3 and 112
            composer.startReplaceableGroup(-1323940314)
            ComposerKt.sourceInformation(composer, "CC(Layout)P(!1,2)78@3182L23,80@3272L420:Layout.kt#80mrfh")
            val compositeKeyHash2 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val localMap2 = composer.currentCompositionLocalMap
            val factory2 = ComposeUiNode.Companion_2.getConstructor()
            val composableLambda2 = LayoutKt.modifierMaterializerOf(fillMaxWidth)
            val i6 = i5 shl 9 and 7168 or 6
            if (composer.applier !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(factory2)
            } else {
                composer.useNode()
            }
            val constructor_impl2 = Updater.constructor_impl(composer)
            Updater.set_impl_2(
                constructor_impl2,
                rowMeasurePolicy,
                ComposeUiNode.Companion_2.getSetMeasurePolicy()
            )
            Updater.set_impl_2(
                constructor_impl2,
                localMap2,
                ComposeUiNode.Companion_2.getSetResolvedCompositionLocals()
            )
            val setCompositeKeyHash2 = ComposeUiNode.Companion_2.getSetCompositeKeyHash()
            if (constructor_impl2.inserting || constructor_impl2.rememberedValue() != compositeKeyHash2) {
                constructor_impl2.updateRememberedValue(compositeKeyHash2)
                constructor_impl2.apply(compositeKeyHash2, setCompositeKeyHash2)
            }
            composableLambda2.invoke(
                SkippableUpdater.box_impl(SkippableUpdater.constructor_impl(composer)),
                composer,
                i6 shr 3 and 112
            )
            composer.startReplaceableGroup(2058660585)
            val i7 = i6 shr 9 and 14
            ComposerKt.sourceInformationMarkerStart(composer, -326681643, "C92@4661L9:Row.kt#2w3rfo")
            val rowScopeInstance = RowScopeInstance.INSTANCE
            val i8 = changed2 shr 6 and 112 or 6
            val rowScope = rowScopeInstance
            ComposerKt.sourceInformationMarkerStart(
                composer,
                -2017603167,
                "C177@6269L267,186@6657L10,184@6558L142,189@6722L399:TrainingSummaryActivity.kt#oqoi7s"
            )
            // The back button gets a click action built from the context, and its icon comes from
            // a shared composable singleton. The default mask 30 leaves modifier, enabled, colors
            // and interaction source at their defaults.
            IconButtonKt.IconButton(
                BackAction(this.context),
                null,
                false,
                null,
                null,
                `ComposableSingletons$TrainingSummaryActivityKt`.INSTANCE.`getLambda_1$app_debug`(),
                composer,
                196608,
                30
            )
            // Fixed Thai screen title in titleLarge. The default mask 65534 sets every optional
            // bit except bit 0 (text), so only the text and the style, which lies outside the
            // mask, are given explicitly.
            TextKt.Text__4IGK_g(
                "สรุปผลการฝึก",
                null,
                0L,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                MaterialTheme.INSTANCE.getTypography(composer, MaterialTheme.`$stable`).getTitleLarge(),
                composer,
                6,
                0,
                65534
            )
            IconButtonKt.IconButton(
                HomeAction(this.context),
                null,
                false,
                null,
                null,
                `ComposableSingletons$TrainingSummaryActivityKt`.INSTANCE.`getLambda_2$app_debug`(),
                composer,
                196608,
                30
            )
            // Closes the header row in reverse order of opening: the two source markers, the
            // content group, the node, the Layout group and the Row group.
            ComposerKt.sourceInformationMarkerEnd(composer)
            ComposerKt.sourceInformationMarkerEnd(composer)
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            // A fixed 16 dp vertical gap separates the header from the student details.
            SpacerKt.Spacer(
                SizeKt.height_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(16.toFloat())),
                composer,
                6
            )
            val text = this.studentName
            val headlineMedium = MaterialTheme.INSTANCE.getTypography(composer, MaterialTheme.`$stable`)
                .getHeadlineMedium()
            // The student name in bold headlineMedium. The mask 65502 clears bits 0 and 5, so text
            // and fontWeight are explicit, while style lies outside the mask and is also explicit.
            TextKt.Text__4IGK_g(
                text,
                null,
                0L,
                0L,
                null,
                FontWeight.Companion.getBold(),
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                headlineMedium,
                composer,
                196608,
                0,
                65502
            )
            val text2 = this.level
            val titleMedium = MaterialTheme.INSTANCE.getTypography(composer, MaterialTheme.`$stable`)
                .getTitleMedium()
            // The level text uses the theme's primary color. Mask 65530 clears bits 0 and 2, so
            // text and color are explicit.
            TextKt.Text__4IGK_g(
                text2,
                null,
                MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.`$stable`).getPrimary_0d7_KjU(),
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                titleMedium,
                composer,
                0,
                0,
                65530
            )

            // Grade row: letter grade badge followed by the stars
            val modifier7 = PaddingKt.`padding_VpY3zN4$default`(
                Modifier.Companion_2,
                0.0f,
                Dp.constructor_impl(16.toFloat()),
                1,
                null
            )
            // The grade row gets 16 dp of vertical padding only, since mask 1 leaves the
            // horizontal padding at its default, and its children are centered vertically.
            val verticalAlignmentV = Alignment.Companion_2.getCenterVertically()
            val i10 = 390
            composer.startReplaceableGroup(693286680)
            ComposerKt.sourceInformation(composer, "CC(Row)P(2,1,3)90@4553L58,91@4616L130:Row.kt#2w3rfo")
            val start = Arrangement.INSTANCE.getStart()
            // With 390, shifting right by 3 gives 48, which masked with 14 is 0 and with 112 is
            // 48. The Start arrangement places the badge and stars left to right.
            val rowMeasurePolicy2 = RowKt.rowMeasurePolicy(
                start,
                verticalAlignmentV,
                composer,
                i10 shr 3 and 14 or (i10 shr 3 and 112)
            )
            val i12 = i10 shl 3 and 112
            composer.startReplaceableGroup(-1323940314)
            ComposerKt.sourceInformation(composer, "CC(Layout)P(!1,2)78@3182L23,80@3272L420:Layout.kt#80mrfh")
            val compositeKeyHash3 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val localMap3 = composer.currentCompositionLocalMap
            val factory3 = ComposeUiNode.Companion_2.getConstructor()
            val composableLambda3 = LayoutKt.modifierMaterializerOf(modifier7)
            val i13 = i12 shl 9 and 7168 or 6
            if (composer.applier !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(factory3)
            } else {
                composer.useNode()
            }
            val constructor_impl3 = Updater.constructor_impl(composer)
            Updater.set_impl_2(
                constructor_impl3,
                rowMeasurePolicy2,
                ComposeUiNode.Companion_2.getSetMeasurePolicy()
            )
            Updater.set_impl_2(
                constructor_impl3,
                localMap3,
                ComposeUiNode.Companion_2.getSetResolvedCompositionLocals()
            )
            val setCompositeKeyHash3 = ComposeUiNode.Companion_2.getSetCompositeKeyHash()
            if (constructor_impl3.inserting || constructor_impl3.rememberedValue() != compositeKeyHash3) {
                constructor_impl3.updateRememberedValue(compositeKeyHash3)
                constructor_impl3.apply(compositeKeyHash3, setCompositeKeyHash3)
            }
            composableLambda3.invoke(
                SkippableUpdater.box_impl(SkippableUpdater.constructor_impl(composer)),
                composer,
                i13 shr 3 and 112
            )
            composer.startReplaceableGroup(2058660585)
            val i14 = i13 shr 9 and 14
            ComposerKt.sourceInformationMarkerStart(composer, -326681643, "C92@4661L9:Row.kt#2w3rfo")
            val rowScopeInstance2 = RowScopeInstance.INSTANCE
            val i15 = i10 shr 6 and 112 or 6
            val rowScope2 = rowScopeInstance2
            ComposerKt.sourceInformationMarkerStart(
                composer,
                -2015962151,
                "C233@8468L11,229@8263L624,244@8909L40,247@9002L463:TrainingSummaryActivity.kt#oqoi7s"
            )
            val completionPercentage = this.completionPercentage
            // Letter grade from completion percentage, tested from highest to lowest so the first
            // match wins. For example, 90 gives A, 80 gives B, 50 gives C and 24.9 gives E. Any
            // value below 25, including negatives, falls to E, and any value of 90 or more,
            // including values above 100, gives A.
            val str = when {
                completionPercentage >= 90.0f -> "A"
                completionPercentage >= 75.0f -> "B"
                completionPercentage >= 50.0f -> "C"
                completionPercentage >= 25.0f -> "D"
                else -> "E"
            }
            // The badge is a 60 dp square. It is clipped to 12 dp rounded corners before the
            // background is drawn, so the primaryContainer fill follows the rounded shape;
            // background mask 2 leaves its shape argument at the default.
            val sizeIn = SizeKt.size_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(60.toFloat()))
            val rectangleShape = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(12.toFloat()))
            val modifier10 = BackgroundKt.`background_bw27NRU$default`(
                ClipKt.clip(sizeIn, rectangleShape),
                MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.`$stable`).getPrimaryContainer_0d7_KjU(),
                null,
                2,
                null
            )
            val center = Alignment.Companion_2.getCenter()
            val changed3 = 48
            composer.startReplaceableGroup(733328855)
            ComposerKt.sourceInformation(composer, "CC(Box)P(2,1,3)71@3309L67,72@3381L130:Box.kt#2w3rfo")
            // The box centers its single child, the grade letter, inside the badge.
            val boxMeasurePolicy = BoxKt.rememberBoxMeasurePolicy(
                center,
                false,
                composer,
                changed3 shr 3 and 14 or (changed3 shr 3 and 112)
            )
            val i17 = changed3 shl 3 and 112
            composer.startReplaceableGroup(-1323940314)
            ComposerKt.sourceInformation(composer, "CC(Layout)P(!1,2)78@3182L23,80@3272L420:Layout.kt#80mrfh")
            val compositeKeyHash4 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val localMap4 = composer.currentCompositionLocalMap
            val factory4 = ComposeUiNode.Companion_2.getConstructor()
            val composableLambda4 = LayoutKt.modifierMaterializerOf(modifier10)
            val i18 = i17 shl 9 and 7168 or 6
            if (composer.applier !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(factory4)
            } else {
                composer.useNode()
            }
            val constructor_impl4 = Updater.constructor_impl(composer)
            Updater.set_impl_2(
                constructor_impl4,
                boxMeasurePolicy,
                ComposeUiNode.Companion_2.getSetMeasurePolicy()
            )
            Updater.set_impl_2(
                constructor_impl4,
                localMap4,
                ComposeUiNode.Companion_2.getSetResolvedCompositionLocals()
            )
            val setCompositeKeyHash4 = ComposeUiNode.Companion_2.getSetCompositeKeyHash()
            if (constructor_impl4.inserting || constructor_impl4.rememberedValue() != compositeKeyHash4) {
                constructor_impl4.updateRememberedValue(compositeKeyHash4)
                constructor_impl4.apply(compositeKeyHash4, setCompositeKeyHash4)
            }
            composableLambda4.invoke(
                SkippableUpdater.box_impl(SkippableUpdater.constructor_impl(composer)),
                composer,
                i18 shr 3 and 112
            )
            composer.startReplaceableGroup(2058660585)
            val i19 = i18 shr 9 and 14
            ComposerKt.sourceInformationMarkerStart(composer, -1253629263, "C73@3426L9:Box.kt#2w3rfo")
            val boxScopeInstance = BoxScopeInstance.INSTANCE
            val i20 = changed3 shr 6 and 112 or 6
            val boxScope = boxScopeInstance
            ComposerKt.sourceInformationMarkerStart(
                composer,
                482173012,
                "C240@8809L11,236@8607L258:TrainingSummaryActivity.kt#oqoi7s"
            )
            // The grade letter is drawn at 32 sp, bold, in onPrimaryContainer. Mask 131026 clears
            // bits 0, 2, 3 and 5, so text, color, fontSize and fontWeight are explicit, while bit
            // 16 keeps the style at its default.
            TextKt.Text__4IGK_g(
                str,
                null,
                MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.`$stable`).getOnPrimaryContainer_0d7_KjU(),
                TextUnitKt.getSp(32),
                null,
                FontWeight.Companion.getBold(),
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer,
                199680,
                0,
                131026
            )
            ComposerKt.sourceInformationMarkerEnd(composer)
            ComposerKt.sourceInformationMarkerEnd(composer)
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            // A 16 dp horizontal gap sits between the badge and the star row.
            SpacerKt.Spacer(
                SizeKt.width_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(16.toFloat())),
                composer,
                6
            )
            // The star row has flag word 0, so every derived flag value below it is 0 or the
            // constant 6 that is ORed in.
            val changed4 = 0
            composer.startReplaceableGroup(693286680)
            ComposerKt.sourceInformation(composer, "CC(Row)P(2,1,3)90@4553L58,91@4616L130:Row.kt#2w3rfo")
            val modifier13 = Modifier.Companion_2
            val start2 = Arrangement.INSTANCE.getStart()
            val top = Alignment.Companion_2.getTop()
            val rowMeasurePolicy3 = RowKt.rowMeasurePolicy(
                start2,
                top,
                composer,
                changed4 shr 3 and 14 or (changed4 shr 3 and 112)
            )
            val i21 = changed4 shl 3 and 112
            composer.startReplaceableGroup(-1323940314)
            ComposerKt.sourceInformation(composer, "CC(Layout)P(!1,2)78@3182L23,80@3272L420:Layout.kt#80mrfh")
            val compositeKeyHash5 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val localMap5 = composer.currentCompositionLocalMap
            val factory5 = ComposeUiNode.Companion_2.getConstructor()
            val composableLambda5 = LayoutKt.modifierMaterializerOf(modifier13)
            val i22 = i21 shl 9 and 7168 or 6
            if (composer.applier !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(factory5)
            } else {
                composer.useNode()
            }
            val constructor_impl5 = Updater.constructor_impl(composer)
            Updater.set_impl_2(
                constructor_impl5,
                rowMeasurePolicy3,
                ComposeUiNode.Companion_2.getSetMeasurePolicy()
            )
            Updater.set_impl_2(
                constructor_impl5,
                localMap5,
                ComposeUiNode.Companion_2.getSetResolvedCompositionLocals()
            )
            val setCompositeKeyHash5 = ComposeUiNode.Companion_2.getSetCompositeKeyHash()
            if (constructor_impl5.inserting || constructor_impl5.rememberedValue() != compositeKeyHash5) {
                constructor_impl5.updateRememberedValue(compositeKeyHash5)
                constructor_impl5.apply(compositeKeyHash5, setCompositeKeyHash5)
            }
            composableLambda5.invoke(
                SkippableUpdater.box_impl(SkippableUpdater.constructor_impl(composer)),
                composer,
                i22 shr 3 and 112
            )
            composer.startReplaceableGroup(2058660585)
            val i23 = i22 shr 9 and 14
            ComposerKt.sourceInformationMarkerStart(composer, -326681643, "C92@4661L9:Row.kt#2w3rfo")
            val rowScopeInstance3 = RowScopeInstance.INSTANCE
            val i24 = changed4 shr 6 and 112 or 6
            val rowScope3 = rowScopeInstance3
            ComposerKt.sourceInformationMarkerStart(composer, 482599355, "C:TrainingSummaryActivity.kt#oqoi7s")
            // This group wraps the star loop so the composer treats the repeated Icon calls as one
            // region of the composition.
            composer.startReplaceableGroup(-1092810936)
            ComposerKt.sourceInformation(composer, "*249@9081L336")
            // Five stars, highlighted up to the number earned
            for (index in 0 until 5) {
                val vector = StarKt.getStar(Icons.INSTANCE.getDefault())
                // A star is highlighted when its zero-based index is below stars. For example,
                // stars = 3 highlights indexes 0 to 2 and leaves 3 and 4 gray at 30% alpha. A
                // value of 0 or less highlights none, and 5 or more highlights all five; the loop
                // always draws exactly five icons.
                val color = if (index < this.stars) ColorKt.Color(4294956800L) else Color.`copy_wmQWz5c$default`(
                    Color.Companion.getGray_0d7_KjU(),
                    0.3f,
                    0.0f,
                    0.0f,
                    0.0f,
                    14,
                    null
                )
                val modifier14 = SizeKt.size_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(32.toFloat()))
                // Each star is a 32 dp default-set star icon with a null content description and
                // the tint chosen above.
                IconKt.Icon_ww6aTOc(
                    vector,
                    null,
                    modifier14,
                    color,
                    composer,
                    432,
                    0
                )
            }
            // The first six end calls close the star row; the next six close the grade row around
            // it, again in reverse order of opening.
            composer.endReplaceableGroup()
            ComposerKt.sourceInformationMarkerEnd(composer)
            ComposerKt.sourceInformationMarkerEnd(composer)
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            ComposerKt.sourceInformationMarkerEnd(composer)
            ComposerKt.sourceInformationMarkerEnd(composer)
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()

            // The percentage is truncated with toInt, not rounded. For example, 87.9 with 35 of 40
            // words renders as 87% (35/40) followed by the Thai word label.
            val str5 = "ความคืบหน้า: " + this.completionPercentage.toInt() + "% (" + this.wordsCompleted +
                "/" + this.totalWordsInLevel + " คำ)"
            val bodyMedium = MaterialTheme.INSTANCE.getTypography(composer, MaterialTheme.`$stable`).getBodyMedium()
            // Mask 7 leaves start, top and end padding at their defaults and sets only 16 dp of
            // bottom padding. Text mask 65532 marks text and modifier as explicit.
            val paddingBottom = PaddingKt.`padding_qDBjuR0$default`(
                Modifier.Companion_2,
                0.0f,
                0.0f,
                0.0f,
                Dp.constructor_impl(16.toFloat()),
                7,
                null
            )
            TextKt.Text__4IGK_g(
                str5,
                paddingBottom,
                0L,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                bodyMedium,
                composer,
                48,
                0,
                65532
            )
            SpacerKt.Spacer(
                SizeKt.height_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(16.toFloat())),
                composer,
                6
            )
            val fillMaxWidth3 = SizeKt.`fillMaxWidth$default`(Modifier.Companion_2, 0.0f, 1, null)
            val modifier24 = PaddingKt.`padding_VpY3zN4$default`(
                fillMaxWidth3,
                0.0f,
                Dp.constructor_impl(8.toFloat()),
                1,
                null
            )
            val rectangleShape2 = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(16.toFloat()))
            // Cards use surfaceVariant as the container color. Mask 14 leaves the content and
            // disabled colors at their defaults.
            val cardColors = CardDefaults.INSTANCE.cardColors_ro_MJ88(
                MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.`$stable`).getSurfaceVariant_0d7_KjU(),
                0L,
                0L,
                0L,
                composer,
                CardDefaults.`$stable` shl 12,
                14
            )
            // The session card content receives words completed, the time string and the score. It
            // is wrapped in a tracked composable lambda under a fixed key so the card can
            // recompose it.
            val composableLambda8 = ComposableLambdaKt.composableLambda(
                composer,
                214606217,
                true,
                SessionInfoContent(this.wordsCompleted, this.timeString, this.score)
            )
            // Card mask 24 leaves elevation and border at their defaults; modifier, shape, colors
            // and content are given.
            CardKt.Card(
                modifier24,
                rectangleShape2,
                cardColors,
                null,
                null,
                composableLambda8,
                composer,
                196614,
                24
            )
            SpacerKt.Spacer(
                SizeKt.height_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(16.toFloat())),
                composer,
                6
            )
            val fillMaxWidth5 = SizeKt.`fillMaxWidth$default`(Modifier.Companion_2, 0.0f, 1, null)
            val modifier31 = PaddingKt.`padding_VpY3zN4$default`(
                fillMaxWidth5,
                0.0f,
                Dp.constructor_impl(8.toFloat()),
                1,
                null
            )
            val rectangleShape3 = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(16.toFloat()))
            val cardColors2 = CardDefaults.INSTANCE.cardColors_ro_MJ88(
                MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.`$stable`).getSurfaceVariant_0d7_KjU(),
                0L,
                0L,
                0L,
                composer,
                CardDefaults.`$stable` shl 12,
                14
            )
            // The totals card is built the same way as the session card, but its content receives
            // total score, today's word count and streak days.
            val composableLambda9 = ComposableLambdaKt.composableLambda(
                composer,
                1711229362,
                true,
                TotalsContent(this.totalScore, this.todayWords, this.streakDays)
            )
            CardKt.Card(
                modifier31,
                rectangleShape3,
                cardColors2,
                null,
                null,
                composableLambda9,
                composer,
                196614,
                24
            )
            SpacerKt.Spacer(
                SizeKt.height_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(8.toFloat())),
                composer,
                6
            )
            val bodySmall = MaterialTheme.INSTANCE.getTypography(composer, MaterialTheme.`$stable`).getBodySmall()
            // Fixed Thai footnote in bodySmall and onSurfaceVariant, placed under the totals card.
            TextKt.Text__4IGK_g(
                "* คำวันนี้และจำนวนวันฝึกติดต่อจะอัปเดตหลังจากใช้งานต่อเนื่อง",
                null,
                MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.`$stable`).getOnSurfaceVariant_0d7_KjU(),
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                bodySmall,
                composer,
                6,
                0,
                65530
            )
            // The weighted spacer takes all leftover height in the full-size column, which pushes
            // the buttons below it toward the bottom. With fill set to false it does not have to
            // occupy its whole share.
            SpacerKt.Spacer(
                ColumnScope.`weight$default`(columnScope, Modifier.Companion_2, 1.0f, false, 2, null),
                composer,
                0
            )
            // The conditional practice-again block sits in its own group so the composition stays
            // aligned whether or not the button appears.
            composer.startReplaceableGroup(-1581744510)
            ComposerKt.sourceInformation(composer, "357@14102L11,356@14023L124,345@13327L1212,369@14561L41")
            // Practice-again button only once at least one star was earned
            val stars2 = this.stars
            // With zero stars, or a negative count, neither the button nor its following spacer is
            // emitted. The star count read here is passed to the action.
            if (stars2 >= 1) {
                // The outlined button spans 80% of the width with primary content color (color
                // mask 13 sets only the content color). Its default mask 492 leaves enabled,
                // shape, elevation, border, padding and interaction source at their defaults.
                ButtonKt.OutlinedButton(
                    PracticeAgainAction(
                        this.context,
                        this.studentName,
                        stars2,
                        this.wordsCompleted,
                        this.totalWordsInLevel,
                        this.level
                    ),
                    SizeKt.fillMaxWidth(Modifier.Companion_2, 0.8f),
                    false,
                    null,
                    ButtonDefaults.INSTANCE.outlinedButtonColors_ro_MJ88(
                        0L,
                        MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.`$stable`).getPrimary_0d7_KjU(),
                        0L,
                        0L,
                        composer,
                        ButtonDefaults.`$stable` shl 12,
                        13
                    ),
                    null,
                    null,
                    null,
                    null,
                    `ComposableSingletons$TrainingSummaryActivityKt`.INSTANCE.`getLambda_3$app_debug`(),
                    composer,
                    805306416,
                    492
                )
                SpacerKt.Spacer(
                    SizeKt.height_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(16.toFloat())),
                    composer,
                    6
                )
            }
            composer.endReplaceableGroup()

            // Row with the two action buttons
            val modifier33 = SizeKt.`fillMaxWidth$default`(Modifier.Companion_2, 0.0f, 1, null)
            // SpaceEvenly gives equal gaps before, between and after the two buttons in this row.
            val spaceEvenly = Arrangement.INSTANCE.getSpaceEvenly()
            val changed5 = 54
            composer.startReplaceableGroup(693286680)
            ComposerKt.sourceInformation(composer, "CC(Row)P(2,1,3)90@4553L58,91@4616L130:Row.kt#2w3rfo")
            val top2 = Alignment.Companion_2.getTop()
            val rowMeasurePolicy4 = RowKt.rowMeasurePolicy(
                spaceEvenly,
                top2,
                composer,
                changed5 shr 3 and 14 or (changed5 shr 3 and 112)
            )
            val i28 = changed5 shl 3 and 112
            composer.startReplaceableGroup(-1323940314)
            ComposerKt.sourceInformation(composer, "CC(Layout)P(!1,2)78@3182L23,80@3272L420:Layout.kt#80mrfh")
            val compositeKeyHash6 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val localMap6 = composer.currentCompositionLocalMap
            val factory6 = ComposeUiNode.Companion_2.getConstructor()
            val composableLambda11 = LayoutKt.modifierMaterializerOf(modifier33)
            val i29 = i28 shl 9 and 7168 or 6
            if (composer.applier !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(factory6)
            } else {
                composer.useNode()
            }
            val constructor_impl6 = Updater.constructor_impl(composer)
            Updater.set_impl_2(
                constructor_impl6,
                rowMeasurePolicy4,
                ComposeUiNode.Companion_2.getSetMeasurePolicy()
            )
            Updater.set_impl_2(
                constructor_impl6,
                localMap6,
                ComposeUiNode.Companion_2.getSetResolvedCompositionLocals()
            )
            val setCompositeKeyHash6 = ComposeUiNode.Companion_2.getSetCompositeKeyHash()
            if (constructor_impl6.inserting || constructor_impl6.rememberedValue() != compositeKeyHash6) {
                constructor_impl6.updateRememberedValue(compositeKeyHash6)
                constructor_impl6.apply(compositeKeyHash6, setCompositeKeyHash6)
            }
            composableLambda11.invoke(
                SkippableUpdater.box_impl(SkippableUpdater.constructor_impl(composer)),
                composer,
                i29 shr 3 and 112
            )
            composer.startReplaceableGroup(2058660585)
            val i30 = i29 shr 9 and 14
            ComposerKt.sourceInformationMarkerStart(composer, -326681643, "C92@4661L9:Row.kt#2w3rfo")
            val rowScopeInstance4 = RowScopeInstance.INSTANCE
            val i31 = changed5 shr 6 and 112 or 6
            val rowScope4 = rowScopeInstance4
            ComposerKt.sourceInformationMarkerStart(
                composer,
                -2009077392,
                "C390@15629L11,389@15556L120,377@14839L1069,398@15930L546:TrainingSummaryActivity.kt#oqoi7s"
            )
            // The first button receives context, student name and level, with secondary as its
            // container color. Mask 494 keeps every optional argument at its default except
            // colors.
            ButtonKt.Button(
                ShareAction(this.context, this.studentName, this.level),
                null,
                false,
                null,
                ButtonDefaults.INSTANCE.buttonColors_ro_MJ88(
                    MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.`$stable`).getSecondary_0d7_KjU(),
                    0L,
                    0L,
                    0L,
                    composer,
                    ButtonDefaults.`$stable` shl 12,
                    14
                ),
                null,
                null,
                null,
                null,
                `ComposableSingletons$TrainingSummaryActivityKt`.INSTANCE.`getLambda_4$app_debug`(),
                composer,
                805306368,
                494
            )
            // The second button receives context and student name. Mask 510 leaves every argument
            // except onClick and content at its default.
            ButtonKt.Button(
                ShareAction2(this.context, this.studentName),
                null,
                false,
                null,
                null,
                null,
                null,
                null,
                null,
                `ComposableSingletons$TrainingSummaryActivityKt`.INSTANCE.`getLambda_5$app_debug`(),
                composer,
                805306368,
                510
            )
            ComposerKt.sourceInformationMarkerEnd(composer)
            ComposerKt.sourceInformationMarkerEnd(composer)
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            SpacerKt.Spacer(
                SizeKt.height_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(16.toFloat())),
                composer,
                6
            )
            // Sync button is disabled while a sync is running
            val enabled = !this.isSyncingState.value
            val fillMaxWidth7 = SizeKt.`fillMaxWidth$default`(Modifier.Companion_2, 0.0f, 1, null)
            // Both container and content colors are set here, since mask 12 defaults only the
            // disabled colors. The enabled flag computed just above reads the syncing state during
            // composition, so the button recomposes when that state changes.
            val colors = ButtonDefaults.INSTANCE.buttonColors_ro_MJ88(
                MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.`$stable`).getPrimaryContainer_0d7_KjU(),
                MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.`$stable`).getOnPrimaryContainer_0d7_KjU(),
                0L,
                0L,
                composer,
                ButtonDefaults.`$stable` shl 12,
                12
            )
            // The save action gets the profile fields, the scores and time, the coroutine scope
            // and snackbar host. It also gets the same syncing and status MutableState instances
            // that this method reads for the enabled flag and the status line. Button mask 488
            // makes modifier, enabled and colors explicit.
            ButtonKt.Button(
                SaveAction(
                    this.prefs,
                    this.studentName,
                    this.school,
                    this.district,
                    this.grade,
                    this.score,
                    this.wordsCompleted,
                    this.timeSpent,
                    this.coroutineScope,
                    this.isSyncingState,
                    this.snackbarHostState,
                    this.scoreRepository,
                    this.syncStatusState
                ),
                fillMaxWidth7,
                enabled,
                null,
                colors,
                null,
                null,
                null,
                null,
                ComposableLambdaKt.composableLambda(
                    composer,
                    -301129781,
                    true,
                    SyncButtonContent(this.isSyncingState)
                ),
                composer,
                805306416,
                488
            )
            // The status block sits in its own group so it can appear and disappear without
            // disturbing the composition that follows.
            composer.startReplaceableGroup(-1581502272)
            ComposerKt.sourceInformation(composer, "501@20936L40,508@21322L10,502@20997L367")
            // An empty status string shows neither the 8 dp spacer nor the text.
            if (this.syncStatusState.value.length > 0) {
                SpacerKt.Spacer(
                    SizeKt.height_3ABfNKs(Modifier.Companion_2, Dp.constructor_impl(8.toFloat())),
                    composer,
                    6
                )
                val text3 = this.syncStatusState.value
                // Success messages use the primary color, anything else the error color
                val primary2: Long
                // A status beginning with the fixed Thai success prefix is shown in primary color,
                // and any other non-empty status in the error color. Each branch opens its own
                // keyed group so switching between them replaces the group cleanly.
                if (this.syncStatusState.value.startsWith("ส่งข้อมูลสำเร็จ")) {
                    composer.startReplaceableGroup(-1581493386)
                    ComposerKt.sourceInformation(composer, "505@21166L11")
                    primary2 = MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.`$stable`)
                        .getPrimary_0d7_KjU()
                    composer.endReplaceableGroup()
                } else {
                    composer.startReplaceableGroup(-1581490476)
                    ComposerKt.sourceInformation(composer, "507@21257L11")
                    primary2 = MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.`$stable`)
                        .getError_0d7_KjU()
                    composer.endReplaceableGroup()
                }
                // The status text is drawn in bodySmall with the color chosen above; mask 65530
                // marks text and color as explicit.
                TextKt.Text__4IGK_g(
                    text3,
                    null,
                    primary2,
                    0L,
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    MaterialTheme.INSTANCE.getTypography(composer, MaterialTheme.`$stable`).getBodySmall(),
                    composer,
                    0,
                    0,
                    65530
                )
            }
            // Closes the status group, then the column's markers, content group, node, Layout
            // group and Column group, matching the opens at the start of the body.
            composer.endReplaceableGroup()
            ComposerKt.sourceInformationMarkerEnd(composer)
            ComposerKt.sourceInformationMarkerEnd(composer)
            composer.endReplaceableGroup()
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            // Ends the trace section begun at the top of the composing branch.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        } else {
            // The skip branch keeps the previously composed content unchanged and moves the
            // composer past this whole group.
            composer.skipToGroupEnd()
        }
    }
}
