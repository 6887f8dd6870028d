/*
 * Builds the main window layout as a composable. A gray left column lists every SectionList entry
 * as a clickable row with an expandable panel beneath it, scrolls with a thin scrollbar, and ends
 * with the connect button. The right side shows the label preview, the items for the current
 * section and the command status bar. All parts read and write the same MutableState objects
 * passed into MainScreenContent, so a click on a row changes selectedSection and every composable
 * reading it recomposes.
 */
package ru.obmenia.main

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.WindowState
import kotlinx.coroutines.CoroutineScope
import ru.obmenia.elements.ScaleConnectData
import ru.obmenia.elements.connectButton
import ru.obmenia.main.enums.AppColors
import ru.obmenia.main.enums.SectionList
import ru.obmenia.section.label.closeLabelPreview

/**
 * Implements a composable function type, so an instance can be passed wherever composable content
 * is expected. It keeps the callers' state objects, so changes made here are visible to them.
 */
internal class MainScreenContent(
	private val connectData: MutableState<ScaleConnectData>,
	private val scope: CoroutineScope,
	private val selectedSection: MutableState<SectionList?>,
	private val programData: MutableState<ProgramData>,
	private val windowState: WindowState,
	private val originalWindowWidth: MutableState<Float>,
): @Composable () -> Unit {
	@Composable
	override fun invoke() {
		Row(
			modifier = Modifier.fillMaxSize()
		) {
			//Левая часть
			Column( //Контейнер для кнопок в левой части
				modifier = Modifier.width(IntrinsicSize.Max).fillMaxHeight()
					.background(AppColors.GRAY.value),
				verticalArrangement = Arrangement.SpaceBetween,
				horizontalAlignment = Alignment.CenterHorizontally
			) {
				// Weight with fill makes the menu take all the height left over after the connect
				// button, which SpaceBetween pushes to the bottom.
				Row(
					modifier = Modifier.weight(1f, true)
				) {

					// The same scroll state feeds verticalScroll and the scrollbar adapter, so the
					// bar follows the list position.
					val scrollState = rememberScrollState()
					Column( //Столбец в левой части с кнопками контекста
						modifier = Modifier.weight(1f, true).verticalScroll(scrollState),
						verticalArrangement = Arrangement.Top,
						horizontalAlignment = Alignment.Start
					) {
						SectionList.values().forEach { section ->
							row(
								title = section.title,
								icon = section.icon,
								selected = selectedSection.value == section,
								onClick = {
									selectedSection.value = when (selectedSection.value == section) {
										// Clicking the already selected section clears the
										// selection and collapses its panel. Clicking any other
										// section selects it, so at most one panel is open: with A
										// selected, a click on A gives null and a click on B gives
										// B.
										true -> null
										false -> section
									}
								}
							)
							//Раскрытый контект для конкретного пункта меню
							AnimatedVisibility(
								visible = selectedSection.value == section,
								enter = expandVertically().plus(fadeIn()),
								content = { MainSectionContent(
									section = section,
									selectedSection = selectedSection,
									programData = programData,
									scope = scope,
									connectData = connectData
								).invoke(this) },
							)
						}
					}

					VerticalScrollbar(
						adapter = rememberScrollbarAdapter(scrollState),
						modifier = Modifier.width(5.dp)
					)
				}
				//----------------------Кнопка подключения-------------------------
				connectButton(connectData, scope)
			}
			//----------------------Правая часть-------------------------
			//Отображение этикетки
			Column(
				modifier = Modifier.fillMaxSize(),
				verticalArrangement = Arrangement.SpaceBetween,
				horizontalAlignment = Alignment.Start
			) {
				// Weight gives the preview area all the height above the status bar.
				Row(modifier = Modifier.weight(1f)) {
					Column(
						modifier = Modifier.fillMaxSize(),
						verticalArrangement = Arrangement.Top,
						horizontalAlignment = Alignment.CenterHorizontally
					) {
						// Both calls read selectedSection.value here, so they redraw whenever a
						// menu row is toggled.
						closeLabelPreview(programData.value.labelTabInfo, windowState, selectedSection.value, originalWindowWidth)
						mainWindowItemsVision(scope, selectedSection.value, connectData, programData)
					}
				}
				commandStatusBar(connectData, scope)
			}
		}
	}
}

	@Composable
	internal fun row(title: String, icon: Painter? = null, selected: Boolean, onClick: () -> Unit){
		// Rows without an icon get a 5dp rounded bottom-start corner; rows with an icon stay
		// square.
		val rBottomStart = if (icon != null) 0.dp else 5.dp
		val colorMain = when(selected){
			true -> AppColors.WHITE.value
			else -> {
				when(icon == null){
					true -> AppColors.LIGHT_GRAY.value
					else -> AppColors.GRAY.value
				}
			}
		}
		val colorBack = when(selected){
			true -> AppColors.GRAY.value
			else -> AppColors.LIGHT_GRAY.value
		}
		// Modifier order matters. The gray background fills the whole row, and padding then leaves
		// a gray 30dp left strip and a 1dp top gap for rows without an icon. colorBack is drawn
		// before the clip, so it shows through the rounded corner. colorMain is drawn inside the
		// clip. For example, a selected row without an icon is white with a gray corner, while an
		// unselected one is light gray on light gray.
		Row(
			Modifier //Левая белая полоса в неактивном состоянии
				.background(AppColors.GRAY.value)
				.padding(
					start = when(icon == null){
						true -> 30.dp
						else -> 0.dp
					},
					top = when (icon == null) {
						true -> 1.dp
						else -> 0.dp
					}
				)
				.background(colorBack)
				.clip(RoundedCornerShape(bottomStart = rBottomStart)) //Закругление
				.background(color = colorMain)
				.fillMaxWidth()
				.height(30.dp)
				.clickable(onClick = onClick)
		) {
			icon?.let { icon1 ->
				Icon(
					painter = icon1,
					contentDescription = null,
					modifier = Modifier
						.align(Alignment.CenterVertically)
						.padding(5.dp),
					tint = AppColors.DARK_GRAY.value,
				)
			}
			// A single line keeps the title inside the fixed 30dp row height.
			Text(
				text = title,
				modifier = Modifier
					.align(Alignment.CenterVertically)
					.padding(start = 5.dp, end = 5.dp),
				fontSize = 15.sp,
				maxLines = 1,
			)
		}
	}
