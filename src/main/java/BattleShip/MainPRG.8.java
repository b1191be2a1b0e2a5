package BattleShip;

import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable
{
   
   int currentPlayer;
   int animStep;
   long frameStamp;
   boolean paused;
   int v3;
   int chestIndex;
   int cellWidth, cellHeight; // cell size in pixels
   int currentState;
   int itemID, direction2;
   long lastTickTime;
   
   GameState[] players;
   
   int blink;
   long missTick;
   
   public BattleCanvas canvas;
   
   boolean hasWon;
   
   int boardX, boardY; // board position in pixels
   int boardStyle;
   
   int v2, storyIndex, storyLineY, storyWord, labelY, slideMode, animSpeed, storyX, titleX;
   
   static int boardSize = 13;
   
   boolean bulletActive;
   
   int mineFrame;
   long mineFrameTime;
   int mineStep;
   long mineStepTime;
   
   int missCount;
   long stockpileTick;
   int dirX, dirY;
   
   //index of the opponent of the current player
   int opponentIndex;
   
   int markedCount;
   
   int pixelCol, sourceX, pixelRow, sourceY;
   
   int direction;
   
   int cursorCol, cursorRow;
   
   int startX, startY;
   int lastFirex;  
   int lastFirey;  
   
   String[] lines ;
   int lineCount;
   
   int animFrame;
   
   boolean[] cellFlags;
   
   int itemCount;
   
   boolean markedInit, animStarted;
   
   int effectFrame;
   long effectStamp;
   
//list of cells marked by the last shot
   int[] cellRows2;
   int[] cellCols2;
   
   boolean effectPlaying;
   long frameStart;
   
   int titleY, titleCols;
   int slideShow;
   int duration;
   
   
   // Marks the opponent's cells covered by the current player's weapon and sets up its animation.
   final void handleState()
   {
      
      
      switch (players[currentPlayer].level)
      {
      case 1:
                 
             if (players[opponentIndex].board[ cursorCol  ][ cursorRow ]==0  |  players[opponentIndex].board[ cursorCol  ][ cursorRow ] >=2 &   players[opponentIndex].board[ cursorCol  ][ cursorRow ] <= 5)
                {
                     players[opponentIndex].board[cursorCol][cursorRow]  += 200;
                }
                
              if (players[opponentIndex].board[ cursorCol-1 ][ cursorRow ]==0  |  players[opponentIndex].board[ cursorCol-1 ][ cursorRow ] >=2 &   players[opponentIndex].board[ cursorCol-1 ][ cursorRow ] <= 5)
                {
                    players[opponentIndex].board[cursorCol-1][cursorRow] += 200;  
                }
              
              if (players[opponentIndex].board[ cursorCol-2 ][ cursorRow ]==0  |  players[opponentIndex].board[ cursorCol-2 ][ cursorRow ] >=2 &   players[opponentIndex].board[ cursorCol-2 ][ cursorRow ] <= 5)
                {
                    players[opponentIndex].board[cursorCol-2][cursorRow] += 200;   
                }
             
              if (players[opponentIndex].board[ cursorCol  ][ cursorRow-1 ]==0  |  players[opponentIndex].board[ cursorCol ][ cursorRow-1 ] >=2 &   players[opponentIndex].board[ cursorCol  ][ cursorRow-1 ] <= 5)
                {
                    players[opponentIndex].board[cursorCol][cursorRow-1] += 200;    
                }
              
              if (players[opponentIndex].board[ cursorCol ][ cursorRow-2 ]==0 | players[opponentIndex].board[ cursorCol ][ cursorRow-2 ] >=2 &   players[opponentIndex].board[ cursorCol ][ cursorRow-2 ] <= 5)
                {
                    players[opponentIndex].board[cursorCol][cursorRow-2] += 200;    
                }
              
              if (players[opponentIndex].board[ cursorCol+1 ][ cursorRow ]==0 | players[opponentIndex].board[ cursorCol+1 ][ cursorRow ] >=2 &   players[opponentIndex].board[ cursorCol+1 ][ cursorRow ] <= 5)
                {
                    players[opponentIndex].board[cursorCol+1][cursorRow] += 200; 
                }
              if (players[opponentIndex].board[ cursorCol+2 ][ cursorRow ]==0  |  players[opponentIndex].board[ cursorCol+2 ][ cursorRow ] >=2 &   players[opponentIndex].board[ cursorCol+2 ][ cursorRow ] <= 5)
                {
                    players[opponentIndex].board[cursorCol+ 2][cursorRow] += 200;  
                }
             
              if (players[opponentIndex].board[ cursorCol ][ cursorRow+1 ]==0  |  players[opponentIndex].board[ cursorCol ][ cursorRow+1 ] >=2 &   players[opponentIndex].board[ cursorCol ][ cursorRow+1 ] <= 5)
                {
                    players[opponentIndex].board[cursorCol][cursorRow+1] += 200;  
                }
              if (players[opponentIndex].board[ cursorCol ][ cursorRow+2 ]==0 | players[opponentIndex].board[ cursorCol ][ cursorRow+2 ] >=2 &   players[opponentIndex].board[ cursorCol ][ cursorRow+2 ] <= 5)
                {
                    players[opponentIndex].board[cursorCol][cursorRow+2] += 200;    
                }
                
                pixelCol = cursorCol + 2;
                pixelRow = cursorRow + 2;
                sourceX = boardX + cellWidth * (pixelCol - 1) + (pixelCol - 1); // translate the x and y to pixels coordinates
                sourceY = boardY + cellHeight * (pixelRow - 1) + (pixelRow - 1);
                if ( (boardSize - 1) - (pixelRow - 2) >  pixelRow - 2)
                 {
                     lastFirex = sourceX;
                     lastFirey = canvas.canvasHeight;
                     startX = lastFirex - 5;
                     startY = canvas.canvasHeight;
                     lastFirey += canvas.getBobHeight(43 );
                 }
                else
                 {
                    lastFirex = 0;
                    lastFirey = sourceY;
                    startX = 0;
                     startY = lastFirey -5;
                     lastFirex -=  canvas.getBobWidth(43 ) / 3;
                 }
                players[currentPlayer].misses = 40;
                players[currentPlayer].hits = 9;
                mineStep = 0;
                mineFrame = 0;
                mineStepTime = 0;
                mineFrameTime = 0;
            break;
            
      case 2:
          animStep = 0;
          frameStamp = 0;
          
           pixelCol = cursorCol + 2;
           pixelRow = cursorRow + 2;
           sourceX = boardX + cellWidth * (pixelCol - 1) + (pixelCol - 1);
           sourceY = boardY + cellHeight * (pixelRow - 1) + (pixelRow - 1);
           if ((direction == 1) | (direction == 3))
           {
              lastFirex = sourceX;
              lastFirey = canvas.canvasHeight;
              
              startX = lastFirex -5;
              startY = lastFirey;
              
              
              lastFirey +=  canvas.getBobHeight(44) / 2 - (cellHeight * 2);
           }
           else
           {
              lastFirex = canvas.canvasWidth;
              lastFirey = sourceY;
              startX = lastFirex;
              startY = lastFirey -5;
              lastFirex += canvas.getBobWidth(44) - (cellWidth * 2);
              
           }
           
          players[currentPlayer].misses = 40;
          players[currentPlayer].hits = 9;
          
          if ((players[opponentIndex].board[ cursorCol ][ cursorRow ]==0 )  |  ( players[opponentIndex].board[ cursorCol ][ cursorRow ] >= 2) & (players[opponentIndex].board[ cursorCol ][ cursorRow ] <= 5) )
           {
              players[opponentIndex].board[cursorCol][cursorRow]  += 200;
          }
          
          switch (direction) 
           {
           case 1:
             
              if ((players[opponentIndex].board[ cursorCol -2][ cursorRow ]== 0 ) | ( players[opponentIndex].board[ cursorCol -2][ cursorRow ] >=2) & (players[opponentIndex].board[ cursorCol -2][ cursorRow ] <= 5) )
              {
                 players[opponentIndex].board[cursorCol -2][cursorRow]  += 200;
              }
              if ((players[opponentIndex].board[ cursorCol + 2][ cursorRow ]== 0) |( players[opponentIndex].board[ cursorCol + 2][ cursorRow ] >=2) & (players[opponentIndex].board[ cursorCol + 2][ cursorRow ] <= 5) )
              {
                 players[opponentIndex].board[cursorCol+2][cursorRow]  += 200;
              }
             
              if ((players[opponentIndex].board[ cursorCol -3][ cursorRow -1]== 0  ) | ( players[opponentIndex].board[ cursorCol -3][ cursorRow -1] >=2) & (players[opponentIndex].board[ cursorCol -3][ cursorRow -1] <= 5))
              {
                 players[opponentIndex].board[cursorCol -3][cursorRow -1] += 200;
              }
              if ((players[opponentIndex].board[ cursorCol -1][ cursorRow -1]== 0)   |( players[opponentIndex].board[ cursorCol -1][ cursorRow -1] >=2) & (players[opponentIndex].board[ cursorCol -1][ cursorRow -1] <= 5))
              {
                 players[opponentIndex].board[cursorCol -1][cursorRow -1] += 200;
              }
              if ((players[opponentIndex].board[ cursorCol +1][ cursorRow -1]== 0)   |( players[opponentIndex].board[ cursorCol +1][ cursorRow -1] >=2) & (players[opponentIndex].board[ cursorCol +1][ cursorRow -1] <= 5))
              {
                 players[opponentIndex].board[cursorCol +1][cursorRow -1] += 200;
              }
              if ((players[opponentIndex].board[ cursorCol +3][ cursorRow -1]== 0)   |( players[opponentIndex].board[ cursorCol +3][ cursorRow -1] >=2) & (players[opponentIndex].board[ cursorCol +3][ cursorRow -1] <= 5))
              {
                 players[opponentIndex].board[cursorCol +3][cursorRow -1] += 200;
              }
              break;
           case 3:
             
              if ((players[opponentIndex].board[ cursorCol -2][ cursorRow ]== 0)   |( players[opponentIndex].board[ cursorCol -2][ cursorRow ] >=2) & (players[opponentIndex].board[ cursorCol -2][ cursorRow ] <= 5) )
              {
                 players[opponentIndex].board[cursorCol -2][cursorRow]  += 200;
              }
              if ((players[opponentIndex].board[ cursorCol + 2][ cursorRow ]== 0)   |( players[opponentIndex].board[ cursorCol + 2][ cursorRow ] >=2) & (players[opponentIndex].board[ cursorCol + 2][ cursorRow ] <= 5) )
              {
                 players[opponentIndex].board[cursorCol +2][cursorRow]  += 200;
              }
              
              if ((players[opponentIndex].board[ cursorCol -3][ cursorRow +1]== 0)   |( players[opponentIndex].board[ cursorCol -3][ cursorRow +1] >=2) & (players[opponentIndex].board[ cursorCol -3][ cursorRow + 1] <= 5))
                 {
                 players[opponentIndex].board[cursorCol -3][cursorRow +1] += 200;
                 }
              if ((players[opponentIndex].board[ cursorCol -1][ cursorRow +1]== 0)   |( players[opponentIndex].board[ cursorCol -1][ cursorRow + 1 ] >=2) & (players[opponentIndex].board[ cursorCol -1][ cursorRow +1] <= 5))
                 {
                 players[opponentIndex].board[cursorCol -1][cursorRow +1] += 200;
                 }
              if ((players[opponentIndex].board[ cursorCol +1][ cursorRow +1]== 0)   |( players[opponentIndex].board[ cursorCol +1][ cursorRow +1] >=2) & (players[opponentIndex].board[ cursorCol +1][ cursorRow +1] <= 5))
              {
                 players[opponentIndex].board[cursorCol +1][cursorRow +1] += 200;
              }
              if ((players[opponentIndex].board[ cursorCol +3][ cursorRow +1]== 0)   |( players[opponentIndex].board[ cursorCol +3][ cursorRow +1 ] >=2) & (players[opponentIndex].board[ cursorCol +3][ cursorRow +1] <= 5))
                 {
                 players[opponentIndex].board[cursorCol +3][cursorRow +1] += 200;
                 }
           break;
          
           
           case 2:
              
              if ((players[opponentIndex].board[ cursorCol ][ cursorRow -2]== 0)   |( players[opponentIndex].board[ cursorCol][ cursorRow - 2] >=2) & (players[opponentIndex].board[ cursorCol ][ cursorRow-2] <= 5))
              {
                 players[opponentIndex].board[cursorCol ][cursorRow-2] += 200;
              }
              if ((players[opponentIndex].board[ cursorCol ][ cursorRow +2]== 0)   |( players[opponentIndex].board[ cursorCol][ cursorRow + 2] >=2) & (players[opponentIndex].board[ cursorCol ][ cursorRow + 2] <= 5))
              {
                 players[opponentIndex].board[cursorCol ][cursorRow+2] += 200;
              }
              if ((players[opponentIndex].board[ cursorCol +1][ cursorRow +1]== 0)   |( players[opponentIndex].board[ cursorCol +1][ cursorRow + 1] >=2) & (players[opponentIndex].board[ cursorCol +1][ cursorRow + 1] <= 5))
              {
                 players[opponentIndex].board[cursorCol +1][cursorRow+1] += 200;
              }
              if ((players[opponentIndex].board[ cursorCol +1][ cursorRow +3]== 0)   |( players[opponentIndex].board[ cursorCol +1][ cursorRow + 3] >=2) & (players[opponentIndex].board[ cursorCol +1][ cursorRow + 3] <= 5))
              {
                 players[opponentIndex].board[cursorCol +1][cursorRow+3] += 200;
              }
              if ((players[opponentIndex].board[ cursorCol +1][ cursorRow -1]== 0)   |( players[opponentIndex].board[ cursorCol +1][ cursorRow -1] >=2) & (players[opponentIndex].board[ cursorCol +1][ cursorRow -1] <= 5))
              {
                 players[opponentIndex].board[cursorCol +1][cursorRow-1] += 200;
              }
              if ((players[opponentIndex].board[ cursorCol +1][ cursorRow -3]== 0)   |( players[opponentIndex].board[ cursorCol +1][ cursorRow -3] >=2) & (players[opponentIndex].board[ cursorCol +1][ cursorRow -3] <= 5))
              {
                 players[opponentIndex].board[cursorCol +1][cursorRow-3] += 200;
              }
           break;
           
           case 4:
              
              if ((players[opponentIndex].board[ cursorCol ][ cursorRow -2]== 0)   |( players[opponentIndex].board[ cursorCol][ cursorRow -2] >=2) & (players[opponentIndex].board[ cursorCol ][ cursorRow -2] <= 5))
              {
                 players[opponentIndex].board[cursorCol ][cursorRow-2] += 200;
              }
              if ((players[opponentIndex].board[ cursorCol ][ cursorRow +2]== 0)   |( players[opponentIndex].board[ cursorCol][ cursorRow + 2] >=2) & (players[opponentIndex].board[ cursorCol ][ cursorRow + 2] <= 5))
              {
                 players[opponentIndex].board[cursorCol ][cursorRow+2] += 200;
              }
              if ((players[opponentIndex].board[ cursorCol -1][ cursorRow +1]== 0)   |( players[opponentIndex].board[ cursorCol -1][ cursorRow + 1] >=2) & (players[opponentIndex].board[ cursorCol -1][ cursorRow + 1] <= 5))
              {
                 players[opponentIndex].board[cursorCol -1][cursorRow+1] += 200;
              }
              if ((players[opponentIndex].board[ cursorCol -1][ cursorRow +3]== 0)   |( players[opponentIndex].board[ cursorCol -1][ cursorRow + 3] >=2) & (players[opponentIndex].board[ cursorCol -1][ cursorRow + 3] <= 5))
              {
                 players[opponentIndex].board[cursorCol -1][cursorRow+3] += 200;
              }
              if ((players[opponentIndex].board[ cursorCol -1][ cursorRow -1]== 0)   |( players[opponentIndex].board[ cursorCol -1][ cursorRow -1] >=2) & (players[opponentIndex].board[ cursorCol -1][ cursorRow -1] <= 5))
              {
                 players[opponentIndex].board[cursorCol -1][cursorRow-1] += 200;
              }
              if ((players[opponentIndex].board[ cursorCol -1][ cursorRow - 3]== 0)   |( players[opponentIndex].board[ cursorCol -1][ cursorRow - 3] >=2) & (players[opponentIndex].board[ cursorCol -1][ cursorRow - 3] <= 5))
              {
                 players[opponentIndex].board[cursorCol -1][cursorRow-3] += 200;
              }
           break;
           }
          if ((players[opponentIndex].board[ cursorCol ][ cursorRow ]== 0)   |( players[opponentIndex].board[ cursorCol ][ cursorRow  ] >=2) & (players[opponentIndex].board[ cursorCol ][ cursorRow   ] <= 5))
           {
              players[opponentIndex].board[cursorCol ][cursorRow  ] += 200;
           }
           
          if ((players[opponentIndex].board[ cursorCol ][ cursorRow ]== 0) | (players[opponentIndex].board[ cursorCol ][ cursorRow ] >=2) & (players[opponentIndex].board[ cursorCol ][ cursorRow ] <= 5))
          {
             players[opponentIndex].board[cursorCol ][cursorRow] += 200;
          }
          
          titleX = canvas.centerX;
          storyLineY = storyWord = labelY = canvas.canvasHeight + animSpeed;
          storyX = slideMode = v2 = storyIndex = chestIndex = 0;
          v3 = 0;
          slideShow = 1;
          
          switch (direction) 
           {
              case (1):
                 titleY = - canvas.getBobWidth(43) / 4;
                 titleCols = sourceY  - cellHeight / 2;
                 break;
              case (2):
                 titleY = sourceX - cellWidth / 2;
                 titleCols = canvas.canvasHeight + canvas.getBobHeight(43);
                 break;
              case (3):
                 titleY = -  canvas.getBobWidth(43) / 4;
                 titleCols = sourceY - cellHeight / 2;
                 break;
              case (4):
                 titleY = sourceX  - cellWidth / 2;
                 titleCols = canvas.canvasHeight + canvas.getBobHeight(43);
                 break;
           }
          
   break;
             
   case 3:
        animFrame = 0;
        frameStart = 0;
        pixelCol = cursorCol;
        pixelRow = cursorRow;
        animStarted = true;
        markedInit = false;
        
        markedCount = 0;
        duration = 0;
        effectStamp = 0;
        blink = 0;
        missCount = 0;
        missTick = 0;
        stockpileTick = 0 ;
        bulletActive = true;
        dirX = 0;
        dirY = 0;
        effectPlaying = false;
        lastTickTime = 0;
        itemID = 0;
        direction2 = 0;
        effectFrame = 0;
        effectStamp = 0;
        itemCount = 0;
        // mark up to ten cells in a line, remembering each marked cell
        switch (direction)  
        {
        case (1): 
           
           for (int i = 0; i < 10; i++)
           {
              if (boardStyle == 2)
              {
                 if ((players[opponentIndex].board[ cursorCol ][ cursorRow + i ]== 0)  | (players[opponentIndex].board[ cursorCol ][ cursorRow + i ] >= 2) & (players[opponentIndex].board[ cursorCol ][ cursorRow + i ] <= 5) )
                 {
                    players[opponentIndex].board[cursorCol ][cursorRow + i ]  += 200;
                    cellRows2[markedCount] = cursorCol ;
                    cellCols2[markedCount] = cursorRow + i;
                    cellFlags[markedCount] = false;
                    markedCount +=1;
                 }
              }
              else
              {
                 if ((players[opponentIndex].board[ cursorCol ][ cursorRow + 9 - i ]== 0)  | (players[opponentIndex].board[ cursorCol ][ cursorRow + 9 - i] >=2) & (players[opponentIndex].board[ cursorCol ][ cursorRow + 9 - i] <= 5) )
                 {
                    players[opponentIndex].board[cursorCol ][cursorRow + 9 - i ]  += 200;
                    cellRows2[markedCount] = cursorCol ;
                    cellCols2[markedCount] = cursorRow + 9 - i;
                    cellFlags[markedCount] = false;
                    markedCount +=1;
                 }
              }
           }  
           if (pixelCol < 2)
           {
              sourceX = boardX + cellWidth * (pixelCol + (2 - pixelCol)) + pixelCol;
           }
           else
           {
              if (pixelCol > (boardSize - 1) - 1)
              {
                 sourceX = boardX + cellWidth * (pixelCol - 1) + pixelCol;
              }
              else
              {
                 sourceX = boardX + cellWidth * (pixelCol) + pixelCol;
              }
           }
           sourceY = boardY + cellHeight * (pixelRow) + pixelRow;
           
           break;
        case 2:
           
           for (int i = 0; i < 10; i++)
           {
              if (boardStyle == 2)
              {
                 if ((players[opponentIndex].board[ cursorCol - i][ cursorRow ]== 0)  | (players[opponentIndex].board[ cursorCol - i][ cursorRow ] >=2) & (players[opponentIndex].board[ cursorCol - i][ cursorRow ] <= 5) )
                 {
                    players[opponentIndex].board[cursorCol - i][cursorRow ]  += 200;
                    cellRows2[markedCount] = cursorCol  - i;
                    cellCols2[markedCount] = cursorRow;
                    cellFlags[markedCount] = false;
                    markedCount +=1;
                 }
              } 
              else
              {
                 if ((players[opponentIndex].board[ cursorCol - 9 + i][ cursorRow ]== 0)  | (players[opponentIndex].board[ cursorCol - 9 + i][ cursorRow ] >=2) & (players[opponentIndex].board[ cursorCol - 9 + i][ cursorRow ] <= 5) )
                 {
                    players[opponentIndex].board[cursorCol - 9 + i][cursorRow ]  += 200;
                    cellRows2[markedCount] = cursorCol  - 9 + i;
                    cellCols2[markedCount] = cursorRow;
                    cellFlags[markedCount] = false;
                    markedCount +=1;
                 }
              }
           }
           if (pixelRow < 2)
           {
              sourceY = boardY + cellHeight * (pixelRow + (2 - pixelRow)) + pixelRow;
           }
           else
           {
              if (pixelRow > (boardSize - 1) - 1)
              {
                 sourceY = boardY + cellHeight * (pixelRow - 1) + pixelRow;
              }
              else
              {
                 sourceY = boardY + cellHeight * (pixelRow) + pixelRow;
              }
           }
           sourceX = boardX + cellWidth * (pixelCol + 1) + pixelCol;
           break;
           
         case (3):
            
            for (int i = 0; i < 10; i++)
            {
               if (boardStyle == 2)
               {
                  if ((players[opponentIndex].board[ cursorCol][ cursorRow - i]== 0)  | (players[opponentIndex].board[ cursorCol][ cursorRow - i] >=2) & (players[opponentIndex].board[ cursorCol ][ cursorRow - i ] <= 5) )
                  {
                     players[opponentIndex].board[cursorCol][cursorRow - i]  += 200;
                     cellRows2[markedCount] = cursorCol;
                     cellCols2[markedCount] = cursorRow - i;
                     cellFlags[markedCount] = false;
                     markedCount +=1;
                  }
               } 
               else
               {
                  if ((players[opponentIndex].board[ cursorCol][ cursorRow - 9 + i]== 0)  | (players[opponentIndex].board[ cursorCol][ cursorRow  - 9 + i] >=2) & (players[opponentIndex].board[ cursorCol ][ cursorRow - 9 + i ] <= 5) )
                  {
                     players[opponentIndex].board[cursorCol][cursorRow - 9 + i]  += 200;
                     cellRows2[markedCount] = cursorCol ;
                     cellCols2[markedCount] = cursorRow - 9 + i;
                     cellFlags[markedCount] = false;
                     markedCount +=1;
                  }
               }
            } 
            if (pixelCol < 2)
            {
               sourceX = boardX + cellWidth * (pixelCol + (2 - pixelCol)) + pixelCol;
            }
            else
            {
               if (pixelCol > (boardSize - 1) - 1)
               {
                  sourceX = boardX + cellWidth * (pixelCol - 1) + pixelCol;
               }
               else
               {
                  sourceX = boardX + cellWidth * (pixelCol) + pixelCol;
               }
            }
            sourceY = boardY + cellHeight * (pixelRow) + pixelRow + cellHeight;
            break;
            
            case (4):
               
               for (int i = 0; i < 10; i++)
               {
                  if (boardStyle == 2)
                  {
                     if ((players[opponentIndex].board[ cursorCol + i][ cursorRow ]== 0)  | (players[opponentIndex].board[ cursorCol + i][ cursorRow ] >=2) & (players[opponentIndex].board[ cursorCol + i][ cursorRow ] <= 5) )
                     {
                        players[opponentIndex].board[cursorCol + i][cursorRow ]  += 200;
                        cellRows2[markedCount] = cursorCol  + i;
                        cellCols2[markedCount] = cursorRow;
                        cellFlags[markedCount] = false;
                        markedCount +=1;
                     }
                  } 
                  else
                  {
                     if ((players[opponentIndex].board[ cursorCol + 9 - i][ cursorRow ]== 0)  | (players[opponentIndex].board[ cursorCol + 9 - i][ cursorRow ] >=2) & (players[opponentIndex].board[ cursorCol + 9 - i][ cursorRow ] <= 5) )
                     {
                        players[opponentIndex].board[cursorCol + 9 - i][cursorRow ]  += 200;
                        cellRows2[markedCount] = cursorCol  + 9 - i;
                        cellCols2[markedCount] = cursorRow;
                        cellFlags[markedCount] = false;
                        markedCount +=1;
                     }
                  }
               } 
               if (pixelRow < 2)
               {
                  sourceY = boardY + cellHeight * (pixelRow + (2 - pixelRow)) + pixelRow;
               }
               else
               {
                  if (pixelRow > (boardSize - 1) - 1)
                  {
                     sourceY = boardY + cellHeight * (pixelRow - 1) + pixelRow;
                  }
                  else
                  {
                     sourceY = boardY + cellHeight * (pixelRow) + pixelRow;
                  }
               }
               sourceX = boardX + cellWidth * (pixelCol) + pixelCol;
               break;
               
            }
        default:
           break;
    }
   }
  
final void loadStory(int storyID, int storyWidth)
   {
        lineCount = 0;
       
       canvas.setFont(0, 0, 8);
        canvas.openStream("/story0" + Integer.toString(canvas.languageIndex) + ".txt");
       
        String buffer = "";
       boolean done = false;
       int line = 0;
      
       // skip the stories before storyID, each one ends with a "#" line
       if (storyID > 1)
       {
          for (int j = 1; j < storyID; j++)
          {
             buffer = "";
             while (buffer.compareTo("#") != 0)
             {
                buffer = canvas.readLine();
                
             }
          }
          
       }
       
       // read one story up to its "#" line, wrapping lines wider than storyWidth
       while (canvas.streamEnded == false & done == false)
       {
          buffer = canvas.readLine();
          
          if (buffer.compareTo("#") == 0)
          {
              done = true;
             break;
          }
          while (canvas.getStringWidth(buffer) > storyWidth)
             {
              lines[line] = canvas.wrapText(buffer,  storyWidth);
              buffer = buffer.substring(lines[line].length(), buffer.length());
                line++;
             }
          lines[line] = buffer;
          line++;
       }
       
       
       canvas.releaseStream();
       lineCount =line;
}  // end loadStory
} //~ end class
